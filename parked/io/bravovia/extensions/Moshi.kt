package io.bravovia.extensions

import com.squareup.moshi.JsonAdapter
import io.bravovia.extensions.Moshi
import com.squareup.moshi.Rfc3339DateJsonAdapter
import io.bravovia.adapters.ConsentSourceAdapter
import io.bravovia.adapters.ExtrasAdapter
import io.bravovia.consent.models.ConsentSource
import io.bravovia.models.Extras
import java.util.Date
import kotlin.reflect.KClass

/**
 * Built on first access and then shared. The adapters for ConsentSource, Date and Extras are
 * registered here for every caller.
 */
internal val MOSHI: Moshi by lazy {
    Moshi.Builder()
        .add(ConsentSource::class, ConsentSourceAdapter.create())
        .add(Date::class, Rfc3339DateJsonAdapter())
        .add(Extras::class, ExtrasAdapter())
        .build()
}

/**
 * Registers [adapter] for the type represented by [clazz].
 */
private fun <T : Any> Moshi.Builder.add(clazz: KClass<T>, adapter: JsonAdapter<T>) = add(clazz.java, adapter)

/**
 * Serializes [map] into JSON format and deserializes it into an object with
 * the specified type.
 */
internal fun <T : Any> Moshi.fromMap(map: Map<*, *>, clazz: KClass<out T>): T? = fromJson(toJson(map, Map::class), clazz)

/**
 * Deserializes [value] in JSON format into an object using the specified
 * [T] parameterized type.
 */
internal inline fun <reified T : Any> Moshi.fromJson(value: String): T? = fromJson(value, T::class)

/**
 * Deserializes [value] in JSON format into an object using the specified
 * type.
 */
internal fun <T : Any> Moshi.fromJson(value: String, clazz: KClass<T>): T? = adapter(clazz.java).fromJson(value)

/**
 * Serializes [value] in JSON format.
 */
internal fun <T : Any> Moshi.toJson(value: T, clazz: KClass<out T> = value::class): String {
    // clazz defaults to the runtime class of value, so a subtype is written with its own adapter
    // rather than that of the declared type.
    return adapter<T>(clazz.java).toJson(value)
}
