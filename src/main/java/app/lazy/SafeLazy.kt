/*
 * Computes a value at most once under a lock, with a volatile fast-path read, and drops the
 * initializer after the first successful run. The suppressed visibility errors let it reuse
 * Kotlin's internal UNINITIALIZED_VALUE sentinel.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.lazy

import java.io.Serializable
import kotlin.Lazy
import kotlin.UNINITIALIZED_VALUE

class SafeLazy<T>(initializer: () -> T) : Lazy<T>, Serializable {
    @JvmField
    var initializer: (() -> T)? = initializer

    @Volatile
    @JvmField
    var cachedValue: Any? = UNINITIALIZED_VALUE

    override val value: T
        get() {
            val tmp = cachedValue
            if (tmp !== UNINITIALIZED_VALUE) return tmp as T
            return synchronized(lock) {
                // A thread that waited on the lock while another ran the initializer sees the
                // stored result here instead of running it again.
                val tmp2 = cachedValue
                if (tmp2 !== UNINITIALIZED_VALUE) {
                    tmp2 as T
                } else {
                    val result = initializer!!()
                    cachedValue = result
                    initializer = null
                    result
                }
            }
        }

    @JvmField
    val lock: Any = this

    override fun isInitialized(): Boolean = cachedValue !== UNINITIALIZED_VALUE

    override fun toString(): String {
        return if (cachedValue !== UNINITIALIZED_VALUE) value.toString()
        else "Lazy value not initialized yet."
    }
}
