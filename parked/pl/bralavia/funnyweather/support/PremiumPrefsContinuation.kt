/*
 * Holds the suspended state of PremiumPrefsStore.readPrefs, with fields for its preferences,
 * iterator, current entry, counters and pending result. Each resume stores the result and
 * re-enters readPrefs with this same object. The file-level suppression is what allows extending
 * the internal ContinuationImpl.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package pl.bralavia.funnyweather.support

import android.content.SharedPreferences
import java.io.Closeable
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl
import tracing.Trace

class PremiumPrefsContinuation(
    val owner: PremiumPrefsStore,
    continuation: Continuation<Any?>?,

) : ContinuationImpl(continuation) {

    var value: Any? = null
    var prefs: SharedPreferences? = null
    var closeable: Closeable? = null
    var reporter: Trace? = null
    var entries: Iterator<*>? = null
    var entry: Map.Entry<*, *>? = null
    var timestamp: Long = 0L
    var index: Int = 0

    var suspendResult: Any? = null
    var suspendFlags: Int = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        suspendResult = result
        // OR-ing with Int.MIN_VALUE sets only the top bit and keeps the lower bits, so flags of 2
        // become Int.MIN_VALUE + 2.
        this.suspendFlags = this.suspendFlags or Int.MIN_VALUE
        return owner.readPrefs(null, this)
    }
}
