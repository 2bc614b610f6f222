/*
 * Carries device, firmware and app identity as mutable strings that Moshi reads and writes under
 * snake_case JSON keys.
 */
package com.zendavel.koimeeter.data.source.remote.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Every field defaults to an empty string, so the generated adapter accepts JSON lacking any key,
 * and because all fields are var, callers can fill them in one at a time.
 */
@JsonClass(generateAdapter = true)
data class DeviceInfo (
    @Json(name = "app_id")          var appId:String            = "",
    @Json(name = "app_version")     var appVersion:String       = "",
    @Json(name = "device_type")     var deviceType:String       = "",
    @Json(name = "display_name")    var displayName:String      = "",
    @Json(name = "firmware_type")   var firmwareType:String     = "",
    @Json(name = "firmware_version") var firmwareVersion:String = "",
    @Json(name = "fw_serial_number") var fwSerialNumber:String  = "",
    @Json(name = "hw_serial_number") var hwSerialNumber:String  = "",
    @Json(name = "locale")          var locale:String           = "",
    @Json(name = "mac_address")     var macAddress:String       = "",
    @Json(name = "model_name")      var modelName:String        = "",
    @Json(name = "public")          var public:String           = "",
    @Json(name = "reg_id")          var regId:String            = ""
)
