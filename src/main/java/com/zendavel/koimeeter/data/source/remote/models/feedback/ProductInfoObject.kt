/*
 * Holds one product record read from JSON, with each upper-case JSON key mapped onto a Kotlin
 * property through its Moshi @Json name.
 */
package com.zendavel.koimeeter.data.source.remote.models.feedback

import com.squareup.moshi.Json

/**
 * Every property is a non-null String, including BAYCOUNT and PRICE, so counts and prices arrive
 * as text and must be parsed before any arithmetic.
 */
data class ProductInfoObject (
    @Json(name="FAMILY") var family : String,
    @Json(name="TYPE") var type : String,
    @Json(name="PRODUCTTYPE") var productype : String,
    @Json(name="PARENTPRODUCT") var parentProduct : String,
    @Json(name="PRODUCTMODELNAME") var productModelName : String,
    @Json(name="DISPLAYNAME") var displayName : String,
    @Json(name="PRODUCTFAMILY") var productFamily : String,
    @Json(name="PRODUCTCATEGORY") var productCategory : String,
    @Json(name="MODELTYPE") var modelType : String,
    @Json(name="BAY") var bay : String,
    @Json(name="BAYCOUNT") var bayCount : String,
    @Json(name="ACTIVE") var active : String,
    @Json(name="CURRENCYISOCODE") var currencyIsoCode : String,
    @Json(name="PRICE") var price : String)
