package com.zendavel.koimeeter.data.source.remote.models.feedback

import com.squareup.moshi.Json

/**
 *  request body carrying the attachments of a reply record
 */
data class AttachmentReqBody(@Json (name = "replyRecordId") var replyRecordId: String,
                        @Json (name = "attachmentList") var attachmentList: List<Attachment>)
