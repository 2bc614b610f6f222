/*
 * Holds one attachment's name, link and id; all three are mutable.
 */
package com.zendavel.koimeeter.data.source.remote.models.feedback

data class Attachment(
        var attachmentName: String,
        var attachmentLink: String,
        var attachmentId: String) {
}
