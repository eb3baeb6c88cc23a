/*
 * Stores elements in a HashSet and lazily caches a copy sorted by the comparator, which
 * SortedSetIterator builds and then walks. Each mutator that changes the set clears that cache, so
 * the next iterator sorts again; membership, size, equality and hashing ignore the comparator.
 */
package app.cache

import java.util.Comparator
import java.util.HashSet

/**
 * The comparator only orders iteration; whether two elements are duplicates is still decided by
 * their equals and hashCode.
 */
class SortedSet<E>(@JvmField val comparator: Comparator<E>) : MutableSet<E> {
    @JvmField
    val delegate: MutableSet<E> = HashSet(8)

    /**
     * Sorted snapshot of [delegate]; reset whenever the set is modified.
     */
    @JvmField
    var sorted: ArrayList<E>? = null
    /**
     * sorted is cleared only when the set actually changed, so re-adding an existing element keeps
     * the cached order.
     */
    override fun add(element: E): Boolean {
        val changed = delegate.add(element)
        if (changed) sorted = null
        return changed
    }

    override fun addAll(elements: Collection<E>): Boolean {
        val changed = delegate.addAll(elements)
        if (changed) sorted = null
        return changed
    }

    override fun remove(element: E): Boolean {
        val changed = delegate.remove(element)
        if (changed) sorted = null
        return changed
    }

    override fun clear() {
        sorted = null
        delegate.clear()
    }

    override val size: Int
        get() = delegate.size

    override fun isEmpty(): Boolean {
        return delegate.isEmpty()
    }

    override operator fun contains(element: E): Boolean {
        return delegate.contains(element)
    }

    override fun iterator(): MutableIterator<E> {
        return SortedSetIterator(this)
    }

    override fun containsAll(elements: Collection<E>): Boolean {
        return delegate.containsAll(elements)
    }

    override fun retainAll(elements: Collection<E>): Boolean {
        val changed = delegate.retainAll(elements)
        if (changed) sorted = null
        return changed
    }

    override fun removeAll(elements: Collection<E>): Boolean {
        val changed = delegate.removeAll(elements)
        if (changed) sorted = null
        return changed
    }

    /**
     * Equal to any Set holding the same elements, whatever its order or comparator.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Set<*>) return false
        return (delegate == other)
    }

    override fun hashCode(): Int {
        return delegate.hashCode()
    }

    override fun toString(): String {
        return "SortedSet{size: " + delegate.size + ", entries: " + delegate + '}'
    }
}
