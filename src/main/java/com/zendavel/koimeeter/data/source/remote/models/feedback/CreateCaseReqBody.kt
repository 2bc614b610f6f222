/*
 * Describes the JSON body sent to create a feedback case. Moshi writes each property under the key
 * given in its @Json annotation, covering the issue, the contact person, the product, and the app
 * and device.
 */
package com.zendavel.koimeeter.data.source.remote.models.feedback

import com.squareup.moshi.Json

/**
 * All eighteen properties are mutable vars, and only onSiteServiceFlag has a default. Because
 * required parameters follow it, callers can leave it out only when passing arguments by name.
 */
data class CreateCaseReqBody(
    @Json(name = "caseSubject")   var caseSubject: String,
    @Json(name = "issueCategory") var issueCategory: String,
    @Json(name = "subIssueCategory") var subIssueCategory: String,
    @Json(name = "issueType") var issueType: String,
    @Json(name = "firmwareVersion") var firmwareVersion: String,
    @Json(name = "caseOrigin") var caseOrigin: String,

    @Json(name = "lastName") var lastName: String,
    @Json(name = "QID") var QID: String,
    @Json(name = "email") var email: String,
    @Json(name = "country") var country: String,
    @Json(name = "productSerialNumber") var productSerialNumber: String,

    @Json(name = "description") var description: String,
    @Json(name = "onSiteServiceFlag") var onSiteServiceFlag: Boolean = false,
    @Json(name = "productModel") var productModel: String,
    @Json(name = "timeZone") var timeZone: String,
    @Json(name = "appVersion") var appVersion: String,
    @Json(name = "deviceInfo") var deviceInfo: String,
    @Json(name = "deviceOS") var deviceOS: String,
) {
    /**
     * Fills the twelve leading and five trailing strings with empty strings and the flag with
     * false, so an empty body can be built first and then filled field by field.
     */
    constructor() : this("", "", "", "", "", "", "", "", "", "", "", "", false, "", "", "", "", "")
}
