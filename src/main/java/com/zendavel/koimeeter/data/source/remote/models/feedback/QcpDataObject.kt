/*
 * Pairs a JSON VALUE string with an API_KEY string, both non-null.
 */
package com.zendavel.koimeeter.data.source.remote.models.feedback

import com.squareup.moshi.Json

data class QcpDataObject (
    @Json(name="VALUE") var value: String,
    @Json(name="API_KEY") var apiKey: String,
)
