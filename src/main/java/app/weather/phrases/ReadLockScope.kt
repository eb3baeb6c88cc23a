/*
 * Holds the shared Tables read lock and one table's own mutex while open, and gives access to that
 * table's generator. Opening it with use makes close release both.
 */
package app.weather.phrases

import app.weather.display.UniqueRandomTextGenerator

class ReadLockScope(val holder: GeneratorTable) : AutoCloseable {
    var closed = false

    init {
        Tables.lock.readLock().lock()
        // The read lock is taken before the mutex, and close releases them in the reverse order.
        holder.mutex.lock()
    }

    override fun close() {
        // The flag makes a second close a no-op, so neither lock is unlocked twice.
        if (closed) return
        closed = true

        holder.mutex.unlock()
        Tables.lock.readLock().unlock()
    }

    fun getSnapshot(): UniqueRandomTextGenerator {
        // The generator is handed out only while both locks are held.
        check(!closed) { "Closed" }
        return holder.generator
    }
}
