/*
 * Reads and writes TurnServerQuery through one shared string adapter. Both properties lack
 * defaults, so fromJson needs no mask or reflection: it collects values in nullable locals and
 * then requires both keys to be present. toJson always writes access_token, then device_id.
 */
package com.zendavel.koimeeter.videocall.sfu.data.source.remote.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class TurnServerQueryJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<TurnServerQuery>() {

    private val options: JsonReader.Options = JsonReader.Options.of("access_token", "device_id")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "accessToken")

    override fun fromJson(reader: JsonReader): TurnServerQuery {
        var accessToken: String? = null
        var deviceId: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // Unknown keys are skipped, and a known key with an explicit JSON null throws
            // unexpectedNull.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    accessToken = stringAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("accessToken", "access_token", reader)
                }
                1 -> {
                    deviceId = stringAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("deviceId", "device_id", reader)
                }
            }
        }
        reader.endObject()
        // A key that never appeared throws missingProperty. For example, {"access_token":"a"}
        // leaves deviceId null and fails naming deviceId and device_id.
        return TurnServerQuery(
            accessToken = accessToken ?: throw Util.missingProperty("accessToken", "access_token",
                    reader),
            deviceId = deviceId ?: throw Util.missingProperty("deviceId", "device_id", reader)
            )
    }

    /**
     * Null input throws; wrap the adapter with nullSafe() to allow it.
     */
    override fun toJson(writer: JsonWriter, value_: TurnServerQuery?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("access_token")
        stringAdapter.toJson(writer, value_.accessToken)
        writer.name("device_id")
        stringAdapter.toJson(writer, value_.deviceId)
        writer.endObject()
    }

    override fun toString(): String = buildString(37) {
        append("GeneratedJsonAdapter(").append("TurnServerQuery").append(')') }
}
