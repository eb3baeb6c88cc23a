/*
 * Suspends until Synchronizers.gate has a count of zero or below. The count check and the
 * registration in gate.waiters happen under one lock on the gate.
 */
package pl.bralavia.funnyweather.update

import coordination.Synchronizers
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.suspendCancellableCoroutine

class PermitWaitLambda : suspend (CoroutineScope) -> Unit {
	override suspend operator fun invoke(scope: CoroutineScope) {
        val gate = Synchronizers.gate
        suspendCancellableCoroutine<Unit> { cont ->
            // Resume at once when nothing is held; otherwise the gate resumes the waiter later.
            val waiting = synchronized(gate) {
                if (gate.count <= 0) {
                    false
                } else {
                    gate.waiters.add(cont)
                    true
                }
            }
            // The resume is called after the synchronized block, so the gate lock is held only for
            // the check and the registration.
            if (!waiting) {
                cont.resume(Unit)
            }
        }
    }
}
