/*
 * Keeps a list of enum constants in which each constant appears at most once, with an EnumSet
 * mirroring the contents for fast membership checks. Every mutator checks the set first and then
 * updates the list and the set together, so the two must never be changed separately.
 */
package app.cache

import java.util.ArrayList
import java.util.EnumSet

/**
 * A list of enum constants that preserves insertion order and ignores duplicates.
 */
class EnumList<E : Enum<E>>(type: Class<E>) : AbstractMutableList<E>() {
    @JvmField
    val enumSet: EnumSet<E> = EnumSet.noneOf(type)

    /**
     * Sized to the number of constants, which the list can never exceed.
     */
    @JvmField
    val elements: ArrayList<E> = ArrayList(type.enumConstants.size)
    /**
     * index may equal size to append; a constant already present anywhere leaves the list
     * unchanged.
     */
    override fun add(index: Int, element: E) {
        if (index < 0 || index > elements.size) throw IndexOutOfBoundsException(outOfBoundsMessage(index))
        if (!enumSet.contains(element)) {
            elements.add(index, element)
            enumSet.add(element)
        }
    }

    override fun set(index: Int, element: E): E {
        if (index < 0 || index >= elements.size) throw IndexOutOfBoundsException(outOfBoundsMessage(index))
        val old: E
        // If element is already present, even at another index, nothing changes and the current
        // entry is returned; e.g. [A, B] with set(0, B) stays [A, B] and returns A.
        if (enumSet.contains(element)) {
            old = elements[index]
        } else {
            old = elements.set(index, element)
            enumSet.add(element)
            enumSet.remove(old)
        }
        return old
    }

    override fun removeAt(index: Int): E {
        if (index < 0 || index >= elements.size) throw IndexOutOfBoundsException(outOfBoundsMessage(index))
        val e = elements.removeAt(index)
        enumSet.remove(e)
        return e
    }

    fun outOfBoundsMessage(index: Int): String {
        return "Index: $index, size: $size"
    }

    override val size: Int
        get() = elements.size

    override operator fun get(index: Int): E {
        return elements[index]
    }

    override fun remove(element: E): Boolean {
        return if (enumSet.remove(element)) {
            elements.remove(element)
        } else false
    }
}
