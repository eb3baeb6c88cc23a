/*
 * Abstract size-bounded cache guarded by a single ReentrantReadWriteLock. putEntry inserts an
 * entry and then calls trimToSize(maxSize), which evicts entries from the front of the entry map's
 * iteration order until currentSize is at or below the limit. Every map access casts this to
 * LocationCodeCache and uses its entries map, so an instance of any other type fails with
 * ClassCastException. The toString method only reads and does so under the read lock; the writers
 * run under the write lock.
 */
package app.cache

import app.weather.forecast.LocationCodeCache
import com.google.common.base.MoreObjects
import java.util.concurrent.locks.Lock
import java.util.concurrent.locks.ReentrantReadWriteLock

abstract class LruCache2<K, V> : Iterable<Any?> {
    /**
     * With accessOrder set to true, a get moves the key to the end of the iteration order.
     */
    protected val accessOrderMap = LinkedHashMap<K, V>(0, 0.75f, true)

    val lock = ReentrantReadWriteLock()

    protected var maxSize: Int = 0

    /**
     * The entry count is maintained by hand. putEntry, trimToSize and remove update it, and
     * trimToSize throws if the count is negative or non-zero while the map is empty.
     */
    protected var currentSize: Int = 0


    protected val isEvicting: Boolean = true


    override fun iterator(): Iterator<Any?> {
        return ReadOnlyIterator(this)
    }

    final override fun toString(): String {
        val readLock = lock.readLock()

        readLock.lock()

        try {
            val builder = MoreObjects.toStringHelper("LLruCache")

            // The entry count is shown only when it differs from currentSize. The stats value is
            // always null, which renders as stats=null.
            val entryCount = (this as LocationCodeCache).entries.count()
            if (entryCount != currentSize) {
                builder.addValue("entries=${entryCount}")
            }

            return builder
                .addValue("maxSize=${maxSize}")
                .addValue("size=${currentSize}")
                .addValue("stats=" + null as Any?)
                .toString()
        } finally {
            readLock.unlock()
        }
    }

    fun putEntry(key: Any?, value: Any?) {
        run {
            val lock = this.lock
            val readLock = lock.readLock()
            // read holds are released so that the write lock can be taken, and restored afterwards
            val locks = if (lock.writeHoldCount == 0) lock.readHoldCount else 0
            run {
                for (i in 0 until locks) {
                    readLock.unlock()
                }

                val writeLock = lock.writeLock()

                writeLock.lock()
                try {
                    // The count is incremented first and decremented only when put returned a
                    // previous value, so replacing an existing key leaves the count unchanged.
                    currentSize++

                    val previous = ((this as LocationCodeCache).entries as LinkedHashMap<Any?, Any?>).put(key, value)

                    if (previous != null) {
                        currentSize--
                    }
                } finally {
                    for (i in 0 until locks) {
                        readLock.lock()
                    }

                    writeLock.unlock()
                }

            }
        }

        // This runs after the write lock is released; trimToSize acquires the lock again.
        trimToSize(maxSize)
    }

    /**
     * Acquiring the write lock waits until no other thread holds the read or write lock. When this
     * method returns, all earlier holders have released the lock.
     */
    fun drainLocks() {
        run {
            val lock = this.lock
            val readLock = run<Lock> { lock.readLock() }
            val locks = if (lock.writeHoldCount == 0) lock.readHoldCount else 0
            run {
                for (i in 0 until locks) {
                    readLock.unlock()
                }

                val writeLock = lock.writeLock()

                writeLock.lock()
                try {
                    // the write lock is only taken and released again
                } finally {
                    for (i in 0 until locks) {
                        readLock.lock()
                    }

                    writeLock.unlock()
                }

            }
        }
    }

    fun trimToSize(targetSize: Int) {
        var limit: Int = targetSize

        run {
            val lock = this.lock
            val readLock = run<Lock> { lock.readLock() }
            val locks = if (lock.writeHoldCount == 0) lock.readHoldCount else 0
            run {
                for (i in 0 until locks) {
                    readLock.unlock()
                }

                val writeLock = lock.writeLock()

                writeLock.lock()
                try {

                    val map: LinkedHashMap<Any?, Any?> = (this as LocationCodeCache).entries as LinkedHashMap<Any?, Any?>
                    val removed = ArrayList<Map.Entry<Any?, Any?>>(minOf((map as MutableMap<Any?, Any?>).size, 16))

                    while (true) {
                        // Consistency check: a negative currentSize, or an empty map with a
                        // non-zero currentSize, throws IllegalStateException.
                        if (!(currentSize < 0 || !(!(map as MutableMap<Any?, Any?>).isEmpty()) && currentSize != 0)) {
                            if (currentSize <= limit || (map as MutableMap<Any?, Any?>).isEmpty()) {
                                break
                            }

                            if (isEvicting) {
                                for (entry in map.entries) {
                                    val key = entry.key
                                    val value = entry.value

                                }

                                if (currentSize <= limit || (map as MutableMap<Any?, Any?>).isEmpty()) {
                                    break
                                }
                            }

                            // The walk starts at the first entry in iteration order, so the
                            // earliest entries are evicted first. For example, with currentSize 5
                            // and limit 3, the first two entries are removed and the rest are
                            // kept.
                            val iterator = (map as MutableMap<Any?, Any?>).entries.iterator()

                            while (iterator.hasNext()) {
                                val entry = iterator.next()

                                if (currentSize > limit) {
                                    val key = entry.key
                                    val value = entry.value

                                    currentSize--
                                    iterator.remove()

                                    removed.add(entry)
                                }
                            }

                            // One pass is enough, because each removal lowers currentSize by one
                            // until the limit is reached.
                            break
                        } else {
                            throw IllegalStateException(
                                ("sizeOf() inconsistent; size: " + currentSize) + "; map empty: " + (map as MutableMap<Any?, Any?>).isEmpty()
                            )
                        }
                    }


                    for (element in removed) {

                        val key = element.key
                        val value = element.value
                    }
                } finally {
                    for (i in 0 until locks) {
                        readLock.lock()
                    }

                    writeLock.unlock()
                }

            }
        }
    }

    /** Removes the entry of [key], if any, and returns its value. */
    fun remove(key: Any?): Any? {
        // Unlike putEntry, this does not release read holds, so a thread that holds the read lock
        // blocks when it calls this method.
        val writeLock = lock.writeLock()
        writeLock.lock()
        try {
            val map = (this as LocationCodeCache).entries as LinkedHashMap<Any?, Any?>
            // A missing key returns null without changing currentSize.
            if (!map.containsKey(key)) return null
            currentSize--
            return map.remove(key)
        } finally {
            writeLock.unlock()
        }
    }

    fun getIfPresent(key: Any?): Any? {
        val readLock = lock.readLock()

        readLock.lock()

        try {
            // This returns null both for a missing key and for a key mapped to null.
            return (this as LocationCodeCache).entries[key]
        } finally {
            readLock.unlock()
        }

    }

}
