/*
 * Read-only list over an array of enum constants that relies on each constant sitting at the index
 * equal to its ordinal, so contains and indexOf check that one slot by identity in constant time.
 */
package enumentries

import java.io.Serializable
import kotlin.collections.AbstractList
import kotlin.enums.EnumEntries

internal class EnumEntriesList<T : Enum<T>>(private val entries: Array<T>) : AbstractList<T>(), EnumEntries<T>, Serializable {
    override val size: Int
        get() = entries.size

    override fun contains(element: T): Boolean = entries.getOrNull(element.ordinal) === element

    override fun get(index: Int): T {
        if (index < 0 || index >= entries.size) {
            throw IndexOutOfBoundsException("Index $index is out of range for size ${entries.size}")
        }
        return entries[index]
    }

    override fun indexOf(element: T): Int {
        val ordinal = element.ordinal
        return if (entries.getOrNull(ordinal) === element) ordinal else -1
    }

    /**
     * Constants are unique, so the last index equals the first.
     */
    override fun lastIndexOf(element: T): Int = indexOf(element)
}
