package com.zendavel.koimeeter.data.source.remote.models.feedback

import com.squareup.moshi.Json

/**
 *   Data class for country lists
 * @property result String
 * @property message String
 * @property response List<QcpDataObject>
 */
data class CountryListResponse(
    @Json(name = "result") var result: String,
    @Json(name = "message") var message: String,
    @Json(name = "response") var response: List<QcpDataObject>
)
