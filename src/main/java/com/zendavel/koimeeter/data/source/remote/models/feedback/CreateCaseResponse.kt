/*
 * Holds the reply to case creation; Moshi reads each String field from the JSON key named in its
 * @Json annotation, the flag included.
 */
package com.zendavel.koimeeter.data.source.remote.models.feedback

import com.squareup.moshi.Json

class CreateCaseResponse(
    @Json(name = "result") var result: String,
    @Json(name = "replyRecordId") var replyRecordId: String,
    @Json(name = "qidFlag") var qidFlag: String,
    @Json(name = "message") var message: String,
    @Json(name = "contactId") var contactId: String,
    @Json(name = "caseNo") var caseNo: String,
    @Json(name = "caseId") var caseId: String,
)
