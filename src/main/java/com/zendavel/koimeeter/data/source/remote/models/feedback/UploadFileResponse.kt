/*
 * Maps a JSON reply with result, message and url fields, all kept as text.
 */
package com.zendavel.koimeeter.data.source.remote.models.feedback

import com.squareup.moshi.Json

data class UploadFileResponse (
    @Json(name = "result")  var result: String,
    @Json(name = "message")  var message: String,
    @Json(name = "url")  var url: String
)
