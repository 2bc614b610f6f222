/*
 * Moshi model for a record with message text, ids, type, priority and a list of target ids, mapped
 * from snake_case JSON keys; every property has a default value.
 */
package com.zendavel.koimeeter.data.source.remote.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Moshi reads and writes this class through ResultJsonAdapter, which falls back to these defaults
 * for keys missing from the JSON.
 */
@JsonClass(generateAdapter = true)
data class Result(
    @Json(name = "collapse_key")
    val collapseKey: String = "",
    @Json(name = "content_available")
    val contentAvailable: Boolean = false,
    @Json(name = "created_at")
    val createdAt: String = "",
    @Json(name = "data")
    val `data`: Data = Data(),
    @Json(name = "from_id")
    val fromId: String = "",
    @Json(name = "message")
    val message: String = "",
    @Json(name = "message_id")
    val messageId: String = "",
    @Json(name = "message_type")
    val messageType: String = "",
    @Json(name = "priority")
    val priority: String = "",
    @Json(name = "title")
    val title: String = "",
    @Json(name = "to_target_ids")
    val toTargetIds: List<String> = listOf()
)
