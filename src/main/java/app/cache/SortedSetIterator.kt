/*
 * Walks a sorted snapshot list of a SortedSet, building that list and caching it on the set when
 * none exists. Removal goes through the set, which clears the cache but leaves this snapshot
 * untouched, so iteration carries on in the original order.
 */
package app.cache

import java.util.Collections

/**
 * Iterates over a sorted snapshot of the set. Not thread safe.
 */
class SortedSetIterator<E>(set: SortedSet<E>) : MutableIterator<E> {
    @JvmField
    val set: SortedSet<E>

    @JvmField
    val iterator: MutableIterator<E>

    @JvmField
    var last: E? = null

    private var canRemove = false
    override fun hasNext(): Boolean {
        return iterator.hasNext()
    }

    @Suppress("UNCHECKED_CAST")
    override fun next(): E {
        last = iterator.next()
        canRemove = true
        return last as E
    }

    @Suppress("UNCHECKED_CAST")
    override fun remove() {
        if (!canRemove) {
            throw IllegalStateException("next() not called or remove() called more than once per next() call")
        }
        canRemove = false
        set.remove(last as E)
    }

    init {
        this.set = set
        // Sorting happens at construction, so this iterator does not see later changes to the set.
        var s = set.sorted
        if (s == null) {
            s = ArrayList(set.delegate)
            Collections.sort(s, set.comparator)
            set.sorted = s
        }
        iterator = s!!.iterator()
    }
}
