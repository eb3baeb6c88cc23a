package pl.bralavia.funnyweather

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * One Firebase Remote Config value, keyed by its constant name. Values are read through
 * [RemoteConfigHandler], which only answers with values that came from the server; otherwise
 * [default] is used.
 */
interface RemoteValue {
    /** Remote config key. */
    val key: String

    /** Value used until (or unless) the server sends one. */
    val default: Any?

    fun getBoolean(): Boolean = RemoteConfigHandler.getBoolean(key, default as Boolean? ?: false)

    fun isEnabled(): Boolean = getBoolean()

    fun getString(): String? = RemoteConfigHandler.getString(key, default?.toString())

    fun intValue(): Int = RemoteConfigHandler.getInt(key, (default as Number?)?.toInt() ?: 0)

    @Suppress("UNCHECKED_CAST")
    fun getStringSet(): Set<String>? = RemoteConfigHandler.getStringSet(key, default as Set<String>?)

    /** The value in the type of [default]. */
    fun read(): Any? = when (default) {
        is Boolean -> getBoolean()
        is Number -> intValue()
        is Set<*> -> getStringSet()
        else -> getString()
    }

    /**
     * Calls [listener] with the new value each time an activated config update names this key,
     * and once at once when [notifyNow] is set.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T> observe(notifyNow: Boolean, listener: (T) -> Unit) {
        val wrapped: (Any?) -> Unit = { listener(it as T) }
        observers.getOrPut(key) { CopyOnWriteArrayList() }.add(wrapped)
        if (notifyNow) {
            wrapped(read())
        }
    }

    companion object {
        private val observers = ConcurrentHashMap<String, CopyOnWriteArrayList<(Any?) -> Unit>>()

        /** Tells the observers of [keys] (the keys of an activated update) their new values. */
        @JvmStatic
        fun notifyUpdated(keys: Set<String>, lookup: (String) -> RemoteValue?) {
            for (key in keys) {
                val listeners = observers[key] ?: continue
                val remote = lookup(key) ?: continue
                val value = remote.read()
                listeners.forEach { it(value) }
            }
        }
    }
}
