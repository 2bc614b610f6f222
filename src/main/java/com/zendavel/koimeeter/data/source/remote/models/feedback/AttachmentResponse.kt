/*
 * Holds a reply's result and message strings plus its attachment list, each bound by Moshi to the
 * JSON key of the same name.
 */
package com.zendavel.koimeeter.data.source.remote.models.feedback

import com.squareup.moshi.Json

data class AttachmentResponse (
        @Json(name = "result") var result: String,
        @Json(name = "message") var message: String,
        @Json(name = "attachmentList") var attachmentList: List<Attachment>)
