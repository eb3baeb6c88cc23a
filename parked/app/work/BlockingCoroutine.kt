/*
 * Coroutine that a parked thread waits on: finishing from any other thread unparks that thread so
 * it wakes and sees completion.
 */
package app.work

import java.util.concurrent.locks.LockSupport
import kotlin.coroutines.CoroutineContext

class BlockingCoroutine<T>(
    parentContext: CoroutineContext,
    @JvmField val blockedThread: Thread,
    @JvmField val eventLoop: EventLoopHandle,
) : AbstractCoroutine<T>(parentContext, true) {
    override fun afterCompletion(state: Any?) {
        // Skipped when completing on the blocked thread itself, since that thread is running, not
        // parked.
        if (Thread.currentThread() != blockedThread) {
            LockSupport.unpark(blockedThread)
        }
    }
}
