package app.log

import app.data.DatabaseRef
import app.futures.CompletionListener
import app.futures.SettledFuture
import kotlin.jvm.internal.Ref

class FreedBytesCallback(
        val freed: Ref.LongRef,
        val futures: Ref.IntRef,
        val ctrl: DatabaseRef) : CompletionListener {

    override fun onComplete(it: SettledFuture<*>) {

        // Each settled value must be a Number. It is added to the total shared by all callbacks.
        freed.element += (it.value() as Number).toLong()
        val freedBytes = freed.element

        // futures counts the outstanding results. The last one to settle completes ctrl with the
        // summed bytes.
        if (--futures.element <= 0) {
            ctrl.complete(freedBytes)
        }
    }
}
