package app.lson

import pl.bralavia.funnyweather.lson.LsonException

/**
 * Reads an enum stored by ordinal under [key] (as written with putInt(key, value.ordinal)). An
 * ordinal outside [entries] throws LsonException naming [enumClass].
 */
fun <T : Enum<T>> LsonObject.getEnum(key: String, enumClass: Class<T>, entries: List<T>): T {
    val ordinal = getInt(key)
    return entries.getOrNull(ordinal)
        ?: throw LsonException("Invalid ordinal $ordinal of ${enumClass.simpleName} under \"$key\"")
}
