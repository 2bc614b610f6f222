/*
 * Converts RtcEventLogMetadata objects to and from JSON objects with fifteen named properties,
 * using Moshi's reader and writer. Reading matches each name against a fixed options table and
 * decodes its value with one of four shared delegate adapters. It also clears one bit in a mask
 * for each property seen. At the end, the mask decides between the plain constructor and a
 * defaults constructor found by reflection, which is looked up once and cached. Writing emits the
 * same fifteen properties in table order, so the options indices, the when branches and the mask
 * bits must stay aligned.
 */
package com.zendavel.koimeeter.videocall.p2p.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class RtcEventLogMetadataJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<RtcEventLogMetadata>() {
    /**
     * The index in this table is what selectName returns, so position n must match when branch n
     * and mask bit n. Adding a property means appending a name here, adding a branch, and updating
     * the all-present mask constant.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of(
            "reportId",
            "app",
            "version",
            "env",
            "device",
            "osVersion",
            "rating",
            "localID",
            "remoteID",
            "roomServer",
            "rtcVersion",
            "rtcLogTimeMillis",
            "localIP",
            "remoteIP",
            "iceServers",
        )

    /**
     * One adapter serves every String property; the trailing name only labels the lookup in
     * Moshi's error messages, not the property being read.
     */
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(
            String::class.java,
            emptySet(),
            "reportId",
        )

    /**
     * Shared adapter for the Int property rating, looked up once when the adapter is built.
     */
    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(
            Int::class.java,
            emptySet(),
            "rating",
        )

    private val longAdapter: JsonAdapter<Long> =
        moshi.adapter(
            Long::class.java,
            emptySet(),
            "rtcLogTimeMillis",
        )

    /**
     * The element type is built at runtime as List<String>, because List::class alone is erased
     * and would lose it; localIP, remoteIP and iceServers all share this adapter.
     */
    private val listOfStringAdapter: JsonAdapter<List<String>> =
        moshi.adapter(
            Types.newParameterizedType(
                List::class.java,
                String::class.java,
            ),
            emptySet(),
            "localIP",
        )

    /**
     * Caches the defaults constructor after its first reflective lookup; volatile makes a value
     * stored by one thread visible to others. Concurrent first calls may each look it up, which
     * only repeats equal work.
     */
    @Volatile
    private var constructorRef: Constructor<RtcEventLogMetadata>? = null

    /**
     * Properties may arrive in any order, and a repeated name overwrites the earlier value. A JSON
     * null for any known property throws JsonDataException through Util.unexpectedNull, and
     * unknown names are ignored.
     */
    override fun fromJson(reader: JsonReader): RtcEventLogMetadata {
        // The two primitive-typed properties start at 0 rather than null because the reflective
        // call below unboxes them into int and long parameters, where null would fail. When their
        // mask bit is still set, the constructor ignores these zeros and uses the declared
        // defaults.
        var rating: Int? = 0
        var rtcLogTimeMillis: Long? = 0L
        reader.beginObject()
        var reportId: String? = null
        var app: String? = null
        var version: String? = null
        var env: String? = null
        var device: String? = null
        var osVersion: String? = null
        var localID: String? = null
        var remoteID: String? = null
        var roomServer: String? = null
        var rtcVersion: String? = null
        var localIP: List<String>? = null
        var remoteIP: List<String>? = null
        var iceServers: List<String>? = null
        // With all bits set, every parameter still asks for its default; reading options index n
        // clears bit n.
        var mask0 = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Skipping only the name would leave its value in the stream, to be misread as
                    // the next name.
                    reader.skipValue()
                }
                0 ->
                    {
                        // The elvis throw means a stored value is never null, which is what lets
                        // the direct constructor call use !! later.
                        reportId =
                            stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                                "reportId",
                                "reportId",
                                reader,
                            )

                        // Clears bit 0. For example, after reading only reportId and rating, the
                        // mask is 0xffffffbe: bits 0 and 6 are cleared, and every other bit stays
                        // set for a default.
                        mask0 = mask0 and 0xfffffffe.toInt()
                    }
                1 ->
                    {
                        app =
                            stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                                "app",
                                "app",
                                reader,
                            )

                        mask0 = mask0 and 0xfffffffd.toInt()
                    }
                2 ->
                    {
                        version =
                            stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                                "version",
                                "version",
                                reader,
                            )

                        mask0 = mask0 and 0xfffffffb.toInt()
                    }
                3 ->
                    {
                        env =
                            stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                                "env",
                                "env",
                                reader,
                            )

                        mask0 = mask0 and 0xfffffff7.toInt()
                    }
                4 ->
                    {
                        device =
                            stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                                "device",
                                "device",
                                reader,
                            )

                        mask0 = mask0 and 0xffffffef.toInt()
                    }
                5 ->
                    {
                        osVersion =
                            stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                                "osVersion",
                                "osVersion",
                                reader,
                            )

                        mask0 = mask0 and 0xffffffdf.toInt()
                    }
                6 ->
                    {
                        rating =
                            intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                                "rating",
                                "rating",
                                reader,
                            )

                        // Bit 6 pairs with options index 6; reordering the table without moving
                        // these constants would mark the wrong parameters as present.
                        mask0 = mask0 and 0xffffffbf.toInt()
                    }
                7 ->
                    {
                        localID =
                            stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                                "localID",
                                "localID",
                                reader,
                            )

                        mask0 = mask0 and 0xffffff7f.toInt()
                    }
                8 ->
                    {
                        remoteID =
                            stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                                "remoteID",
                                "remoteID",
                                reader,
                            )

                        mask0 = mask0 and 0xfffffeff.toInt()
                    }
                9 ->
                    {
                        roomServer =
                            stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                                "roomServer",
                                "roomServer",
                                reader,
                            )

                        mask0 = mask0 and 0xfffffdff.toInt()
                    }
                10 ->
                    {
                        rtcVersion =
                            stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                                "rtcVersion",
                                "rtcVersion",
                                reader,
                            )

                        mask0 = mask0 and 0xfffffbff.toInt()
                    }
                11 ->
                    {
                        // A missing rtcLogTimeMillis keeps the placeholder 0L, which never reaches
                        // the object because bit 11 stays set.
                        rtcLogTimeMillis =
                            longAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                                "rtcLogTimeMillis",
                                "rtcLogTimeMillis",
                                reader,
                            )

                        mask0 = mask0 and 0xfffff7ff.toInt()
                    }
                12 ->
                    {
                        // Lists are stored as the delegate returns them; an empty JSON array gives
                        // an empty list, not a default.
                        localIP =
                            listOfStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                                "localIP",
                                "localIP",
                                reader,
                            )

                        mask0 = mask0 and 0xffffefff.toInt()
                    }
                13 ->
                    {
                        remoteIP =
                            listOfStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                                "remoteIP",
                                "remoteIP",
                                reader,
                            )

                        mask0 = mask0 and 0xffffdfff.toInt()
                    }
                14 ->
                    {
                        iceServers =
                            listOfStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                                "iceServers",
                                "iceServers",
                                reader,
                            )

                        // Bit 14 is the last property bit, so once all fifteen are read, the low
                        // fifteen bits are zero.
                        mask0 = mask0 and 0xffffbfff.toInt()
                    }
            }
        }
        // Consumes the closing brace so the reader is left after this object for whatever encloses
        // it.
        reader.endObject()
        // 0xffff8000 is -1 with bits 0 to 14 cleared, meaning every property was present. Every !!
        // below then succeeds, because each branch already rejected null. If even one property is
        // absent, control goes to the reflective path.
        if (mask0 == 0xffff8000.toInt()) {
            // All JSON properties were read - invoke the constructor directly
            return RtcEventLogMetadata(
                reportId = reportId!!,
                app = app!!,
                version = version!!,
                env = env!!,
                device = device!!,
                osVersion = osVersion!!,
                rating = rating!!,
                localID = localID!!,
                remoteID = remoteID!!,
                roomServer = roomServer!!,
                rtcVersion = rtcVersion!!,
                rtcLogTimeMillis = rtcLogTimeMillis!!,
                localIP = localIP!!,
                remoteIP = remoteIP!!,
                iceServers = iceServers!!,
            )
        } else {
            // Reflectively invoke the synthetic defaults constuctor
            val localConstructor: Constructor<RtcEventLogMetadata> = this.constructorRef ?:
            RtcEventLogMetadata::class.java.getDeclaredConstructor(
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                Int::class.javaPrimitiveType,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                Long::class.javaPrimitiveType,
                List::class.java,
                List::class.java,
                List::class.java,
                String::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).apply{ this@RtcEventLogMetadataJsonAdapter.constructorRef = this }
            // Arguments follow the constructor's parameter types: the fifteen properties, null for
            // the extra String parameter, the mask, and null for the marker slot. Bit 15 of the
            // mask is never cleared, so that extra parameter always takes its default. Properties
            // that were not read go in as null or zero and are replaced by their defaults.
            return localConstructor.newInstance(
                reportId,
                app,
                version,
                env,
                device,
                osVersion,
                rating,
                localID,
                remoteID,
                roomServer,
                rtcVersion,
                rtcLogTimeMillis,
                localIP,
                remoteIP,
                iceServers,
                null,
                mask0,
                null,
            )
        }
    }

    /**
     * Writes all fifteen properties even when they equal defaults. The extra constructor parameter
     * has no JSON name, so it is never written, and reading the output back restores it from its
     * default.
     */
    override fun toJson(writer: JsonWriter, value_: RtcEventLogMetadata?) {
        if (value_ == null) {
            // Null is refused instead of being written as JSON null; wrapping this adapter with
            // nullSafe() handles nullable values before this point.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Names follow the options order and every property is written. Output from toJson
        // therefore reads back through the direct-constructor branch.
        writer.beginObject()
        writer.name("reportId")
        stringAdapter.toJson(writer, value_.reportId)
        writer.name("app")
        stringAdapter.toJson(writer, value_.app)
        writer.name("version")
        stringAdapter.toJson(writer, value_.version)
        writer.name("env")
        stringAdapter.toJson(writer, value_.env)
        writer.name("device")
        stringAdapter.toJson(writer, value_.device)
        writer.name("osVersion")
        stringAdapter.toJson(writer, value_.osVersion)
        writer.name("rating")
        intAdapter.toJson(writer, value_.rating)
        writer.name("localID")
        stringAdapter.toJson(writer, value_.localID)
        writer.name("remoteID")
        stringAdapter.toJson(writer, value_.remoteID)
        writer.name("roomServer")
        stringAdapter.toJson(writer, value_.roomServer)
        writer.name("rtcVersion")
        stringAdapter.toJson(writer, value_.rtcVersion)
        writer.name("rtcLogTimeMillis")
        // The long is written as a JSON number, matching the longAdapter used when reading.
        longAdapter.toJson(writer, value_.rtcLogTimeMillis)
        writer.name("localIP")
        listOfStringAdapter.toJson(writer, value_.localIP)
        writer.name("remoteIP")
        listOfStringAdapter.toJson(writer, value_.remoteIP)
        writer.name("iceServers")
        listOfStringAdapter.toJson(writer, value_.iceServers)
        writer.endObject()
    }

    /**
     * The capacity 41 is exactly the length of the result,
     * GeneratedJsonAdapter(RtcEventLogMetadata), so the builder never grows.
     */
    override fun toString(): String =
        buildString(41) {
            append("GeneratedJsonAdapter(").append("RtcEventLogMetadata").append(')')
        }
}
