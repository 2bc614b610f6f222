/*
 * Wraps a JSON reply whose "con" array becomes a list of ProductInfoObject records.
 */
package com.zendavel.koimeeter.data.source.remote.models.feedback

import com.squareup.moshi.Json

data class ProductInfoResponse (
    @Json(name = "col_num")  var colNum: String,
    @Json(name = "con")  var productList: List<ProductInfoObject>,
)
