/*
 * Mutable data class that Moshi fills from a phone JSON object, leaving an empty string or false
 * for any key the input omits.
 */
package com.zendavel.koimeeter.data.source.remote.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Phone(
  @Json(name = "added_on")
  var addedOn: String = "",
  @Json(name = "country_code")
  var countryCode: String = "",
  @Json(name = "number")
  var number: String = "",
  @Json(name = "is_primary")
  var isPrimary: Boolean = false,
  @Json(name = "is_verified")
  var isVerified: Boolean = false
) {
}
