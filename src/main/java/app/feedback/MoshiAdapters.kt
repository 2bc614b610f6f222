package app.feedback

import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.ToJson
import com.zendavel.koimeeter.data.source.remote.WhenNullReturnEmpty

/**
 * Adapters for values marked WhenNullReturnEmpty: a JSON null reads as "" instead of failing the
 * non-null field. Added to a Moshi.Builder either as this object (its @FromJson/@ToJson methods)
 * or as factory.
 */
object MoshiAdapters {
    @FromJson
    @WhenNullReturnEmpty
    fun stringFromJson(reader: JsonReader): String =
        if (reader.peek() == JsonReader.Token.NULL) reader.nextNull<String>() ?: "" else reader.nextString()

    @ToJson
    fun stringToJson(writer: JsonWriter, @WhenNullReturnEmpty value: String) {
        writer.value(value)
    }

    /**
     * For untyped values (maps, lists, strings, booleans or Double numbers).
     */
    @FromJson
    @WhenNullReturnEmpty
    fun anyFromJson(reader: JsonReader): Any = reader.readJsonValue() ?: ""

    @ToJson
    fun anyToJson(writer: JsonWriter, @WhenNullReturnEmpty value: Any) {
        writer.jsonValue(value)
    }

    private val adapters: Moshi by lazy { Moshi.Builder().add(this).build() }

    /**
     * The same adapters as a factory: it answers only for the WhenNullReturnEmpty qualifier.
     */
    val factory: JsonAdapter.Factory = JsonAdapter.Factory { type, annotations, _ ->
        if (annotations.none { it is WhenNullReturnEmpty }) null
        else adapters.adapter<Any>(type, annotations)
    }
}
