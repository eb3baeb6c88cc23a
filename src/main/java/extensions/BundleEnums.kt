package extensions

import android.os.Bundle
import kotlin.enums.EnumEntries

/**
 * The enum constant whose ordinal is stored under [key] (as AppUtils.saveEnum writes it). A missing key or a
 * stored null (-1) throws NullPointerException.
 */
fun <T : Enum<T>> Bundle.restoreEnum(key: String, entries: EnumEntries<T>): T {
    val index = getInt(key, -1)
    return (if (index < 0) null else entries[index])!!
}

/** Stores [value]'s ordinal under [key], -1 for null; [restoreEnum] reads it back. */
fun Bundle.saveEnum(key: String, value: Enum<*>?) {
    putInt(key, value?.ordinal ?: -1)
}
