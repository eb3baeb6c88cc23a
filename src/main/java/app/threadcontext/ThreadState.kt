package app.threadcontext

import kotlinx.coroutines.ThreadContextElement
import kotlin.coroutines.CoroutineContext

/**
 * The thread context elements of [context] entered on the current thread, with the old value
 * each returned, so they can be restored in reverse order. [count] is how many are filled.
 */
internal class ThreadState(n: Int, @JvmField val context: CoroutineContext) {
    @JvmField
    val values = arrayOfNulls<Any?>(n)

    @JvmField
    val elements = arrayOfNulls<ThreadContextElement<Any?>>(n)

    @JvmField
    var count = 0
}
