/*
 * Read-only iterator with two modes. Mode 0 wraps any iterator of Map.Entry and yields
 * ImmutableEntry copies. Mode 1 walks a LocationCodeCache's entries and yields Pairs. Both modes
 * delegate hasNext to the source and throw from remove.
 */
package app.cache

import app.weather.forecast.LocationCodeCache

internal class ReadOnlyIterator private constructor(private val mode: Int, private val source: Iterator<Any?>) :
    MutableIterator<Any?> {

    constructor(wrapped: Iterator<Any?>) : this(0, wrapped)

    /**
     * Mode 1 takes no cache lock, so iteration here is not guarded against concurrent writes.
     */
    constructor(cache: LruCache2<*, *>) : this(1, (cache as LocationCodeCache).entries.entries.iterator())

    override fun hasNext(): Boolean {
        return when (mode) {
            0 -> source.hasNext()
            else -> source.hasNext()
        }
    }

    override fun next(): Any? {
        return when (mode) {
            // Each element must be a Map.Entry, or the cast throws ClassCastException.
            0 -> source.next().let { entry ->
                @Suppress("UNCHECKED_CAST")
                val entryCasted = entry as Map.Entry<Any?, Any?>

                ImmutableEntry(entryCasted.key, entryCasted.value)
            }

            else -> source.next().let { array ->
                @Suppress("UNCHECKED_CAST")
                val arrayCasted = array as Map.Entry<Any?, Any?>

                Pair(arrayCasted.key, arrayCasted.value)
            }
        }
    }

    override fun remove() {
        when (mode) {
            0 -> throw UnsupportedOperationException("Operation is not supported for read-only collection")
            else -> throw UnsupportedOperationException("Operation is not supported for read-only collection")
        }
    }
}
