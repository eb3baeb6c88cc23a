/*
 * Adds each completed future's Number result to the shared freed total and counts down the shared
 * futures counter. When the counter reaches zero, ctrl is completed with the sum; for example, a
 * count of 3 with results 10, 20 and 30 completes it with 60.
 */
package app.log

import app.futures.DatabaseRef
import app.futures.CompletionListener
import app.futures.ListenableFuture
import kotlin.jvm.internal.Ref

class FreedBytesCallback(
        val freed: Ref.LongRef,
        val futures: Ref.IntRef,
        val ctrl: DatabaseRef<Long>) : CompletionListener {

    override fun onComplete(it: ListenableFuture<*>) {

        // The result is cast to Number, so a future with any other result type throws here before
        // the countdown.
        freed.element += (it.get() as Number).toLong()
        val freedBytes = freed.element

        if (--futures.element <= 0) {
            ctrl.complete(freedBytes)
        }
    }
}
