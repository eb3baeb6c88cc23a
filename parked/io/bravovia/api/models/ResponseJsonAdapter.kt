/*
 * Converts Response<T> to and from a JSON object keyed error, result and success. fromJson passes
 * each known key to that field's adapter and records the keys it saw in a bit mask. It then calls
 * the reflective constructor that takes this mask, so keys missing from the JSON get the data
 * class defaults; that constructor is looked up once and cached. toJson writes all three keys in a
 * fixed order.
 */
package io.bravovia.api.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.lang.reflect.Constructor
import java.lang.reflect.Type
import pl.bralavia.funnyweather.jsonutil.JsonErrors

class ResponseJsonAdapter<T>(moshi: Moshi, types: Array<Type>) : JsonAdapter<Response<T>>() {
    /**
     * Set on the first fromJson and reused after that; volatile so other threads see the stored
     * value, and a race only repeats the lookup.
     */
    @Volatile
    private var constructorRef: Constructor<Response<T>>? = null

    private val options: JsonReader.Options = JsonReader.Options.of("error", "result", "success")

    private val nullableAnyAdapter: JsonAdapter<Any?> = moshi.adapter(Any::class.java, emptySet(), "error")

    /**
     * types[0] is the type argument for T, so types must hold at least one element.
     */
    private val nullableTAnyAdapter: JsonAdapter<T?> = moshi.adapter(types[0], emptySet(), "result")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType!!,
        emptySet(), "success")

    override fun toString(): String = buildString(32) {
        append("GeneratedJsonAdapter").append('(').append("Response").append(')')
    }

    override fun fromJson(reader: JsonReader): Response<T> {
        var error: Any? = null
        var result: T? = null
        var success: Boolean? = false
        // Each bit cleared here marks a property that was present in the JSON
        var mask0 = -1

        reader.ǈ()
        while (reader.ǂ()) {
            // Branches 0, 1 and 2 follow the order of names in options, so the two must change
            // together.
            when (reader.ƿ(options)) {
                0 -> {
                    error = nullableAnyAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    result = nullableTAnyAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    // A JSON null for success is rejected rather than stored.
                    success = booleanAdapter.fromJson(reader)
                        ?: throw JsonErrors.unexpectedNull("success", "success", reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                -1 -> {
                    reader.ƨ()
                    reader.Ǿ()
                }
            }
        }
        reader.È()

        // Example: JSON holding only result gives mask0 = 0xfffffffd, so bits 0 and 2 stay set and
        // the constructor applies the defaults, null for error and false for success.
        @Suppress("UNCHECKED_CAST")
        val localConstructor: Constructor<Response<T>> = this.constructorRef
            ?: (Response::class.java.getDeclaredConstructor(
                Any::class.java,
                Any::class.java,
                Boolean::class.javaPrimitiveType,
                Int::class.javaPrimitiveType,
                JsonErrors.DEFAULT_CONSTRUCTOR_MARKER
            ) as Constructor<Response<T>>).also { this.constructorRef = it }

        return localConstructor.newInstance(
            error,
            result,
            success,
            mask0,
            null
        )
    }

    override fun toJson(writer: JsonWriter, value: Response<T>?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.ǈ()
        writer.Š("error")
        nullableAnyAdapter.toJson(writer, value.error)

        writer.Š("result")
        nullableTAnyAdapter.toJson(writer, value.result)

        writer.Š("success")
        booleanAdapter.toJson(writer, value.success)

        writer.Ǝ()
    }
}
