/*
 * Request body with a device code, a rebind flag and device info; only access_control_mode has a
 * default, so the other three must be passed to the constructor.
 */
package com.zendavel.koimeeter.data.source.remote.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class BindDeviceReqBody(

    @Json(name ="access_control_mode")
    var accessControlMode: String? = null,

    @Json(name ="rebind_by_device_code")
    var rebindByDeviceCode: Boolean,

    @Json(name ="device_code")
    var deviceCode: String?,

    @Json(name ="info")
    var info: DeviceInfo
)
