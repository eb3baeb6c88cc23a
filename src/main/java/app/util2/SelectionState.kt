package app.util2

import androidx.recyclerview.widget.SortedList

/**
 * A list kept in the order of [callback] ([SortedList.Callback.compare]) that reports its changes to the
 * callback, like androidx SortedList. [add] and [remove] can skip the report (notify = false), so a caller
 * that moves an item can report the move itself.
 */
class SelectionState<T>(
    private val type: Class<T>,
    @JvmField var callback: SortedList.Callback<T>,
    initialCapacity: Int,
) {
    private val items = ArrayList<T>(initialCapacity)
    private val unbatched = callback

    /** Reports the changes in one go while it stands in [callback]; [endBatch] sends them and puts the callback back. */
    @JvmField var batchingCallback: SortedList.BatchedCallback<T>? = null

    fun endBatch() {
        (callback as? SortedList.BatchedCallback<T>)?.dispatchLastEvent()
        callback = unbatched
    }

    val size: Int
        get() = items.size

    operator fun get(index: Int): T = items[index]

    /** Replaces the item at [index] without reordering or reporting. */
    operator fun set(index: Int, item: T) {
        items[index] = item
    }

    /**
     * Puts [item] at its sorted place and returns its index. An item the callback calls the same as one
     * already in the equal-ranking range replaces that one (reported as a change when its contents differ).
     */
    fun add(item: T, notify: Boolean): Int {
        var lo = 0
        var hi = items.size
        while (lo < hi) {
            val mid = (lo + hi) ushr 1
            val cmp = callback.compare(items[mid], item)
            if (cmp < 0) {
                lo = mid + 1
            } else if (cmp > 0) {
                hi = mid
            } else {
                val same = findSame(mid, item)
                if (same >= 0) {
                    val old = items[same]
                    items[same] = item
                    if (notify && !callback.areContentsTheSame(old, item)) callback.onChanged(same, 1)
                    return same
                }
                lo = mid
                break
            }
        }
        items.add(lo, item)
        if (notify) callback.onInserted(lo, 1)
        return lo
    }

    /** Same as [size], in androidx SortedList form. */
    fun size(): Int = items.size

    /** Index of [item] (by [SortedList.Callback.areItemsTheSame] in its ranking range), or -1. */
    fun indexOf(item: T): Int {
        var lo = 0
        var hi = items.size
        while (lo < hi) {
            val mid = (lo + hi) ushr 1
            val cmp = callback.compare(items[mid], item)
            if (cmp < 0) lo = mid + 1 else if (cmp > 0) hi = mid else return findSame(mid, item)
        }
        return -1
    }

    /** Removes the item at [index] and reports it. */
    fun removeItemAt(index: Int): T = remove(index, true)

    /** Removes every item and reports the removal. */
    fun clear() {
        val count = items.size
        if (count == 0) return
        items.clear()
        callback.onRemoved(0, count)
    }

    /** Removes and returns the item at [index]. */
    fun remove(index: Int, notify: Boolean): T {
        val removed = items.removeAt(index)
        if (notify) callback.onRemoved(index, 1)
        return removed
    }

    /** Index of an item the callback calls the same as [item] within the range ranking equal to it at [at]. */
    private fun findSame(at: Int, item: T): Int {
        var i = at
        while (i >= 0 && callback.compare(items[i], item) == 0) {
            if (callback.areItemsTheSame(items[i], item)) return i
            i--
        }
        i = at + 1
        while (i < items.size && callback.compare(items[i], item) == 0) {
            if (callback.areItemsTheSame(items[i], item)) return i
            i++
        }
        return -1
    }

    override fun toString(): String = "SelectionState<${type.simpleName}>(size=${items.size})"
}
