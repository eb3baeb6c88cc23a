package app.weather.forecast

import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import pl.bralavia.funnyweather.ApiServices

/**
 * The API keys of one provider and the one in use. A rejected key is replaced by the next one
 * ([nextKey]); once every key has been tried since the last accepted one, NoSuchElementException
 * is thrown. [startIndex] (e.g. from remote config) picks the first key; out-of-range values wrap.
 */
class ApiKeyHolder(private val keys: Array<ApiServices>, startIndex: Int) {

    val lock = ReentrantLock()

    /** Index of the key in use; guarded by [lock]. */
    var index: Int = if (keys.isEmpty()) 0 else Math.floorMod(startIndex, keys.size)
        private set

    private var triedSinceAccepted = 1

    /** The key in use. */
    fun apiKey(): String = lock.withLock {
        if (keys.isEmpty()) throw NoSuchElementException("No API keys")
        keys[index].apiKey()
    }

    /** Moves to the next key and returns it. */
    fun nextKey(): String = lock.withLock {
        if (triedSinceAccepted >= keys.size) throw NoSuchElementException("All ${keys.size} API keys rejected")
        triedSinceAccepted++
        index = (index + 1) % keys.size
        keys[index].apiKey()
    }

    /** Called after a download with the current key succeeded. */
    fun markAccepted() = lock.withLock { triedSinceAccepted = 1 }
}
