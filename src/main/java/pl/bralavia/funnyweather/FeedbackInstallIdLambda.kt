/*
 * Fetches the Firebase installation ID and writes it to the feedback log, or logs a failure line
 * with the exception if fetching fails. The Task is bridged to a CompletableDeferred so the
 * coroutine can suspend on it, and each log call's future is awaited before returning.
 */
package pl.bralavia.funnyweather

import app.futures.support.FutureUtils
import com.google.android.gms.tasks.Task
import com.google.firebase.installations.FirebaseInstallations
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import app.billing.DeferredCompleteListener
import app.log.Logger2

class FeedbackInstallIdLambda(
    private val installation: FirebaseInstallations,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        try {
            val deferred = CompletableDeferred<Any?>()
            try {
                (installation.id as Task<Any?>).addOnCompleteListener(DeferredCompleteListener(deferred, 3))
            } catch (e: RuntimeException) {
                // A throw while attaching the listener fails the deferred, so await rethrows and
                // the outer catch logs the failure.
                deferred.completeExceptionally(e)
            }
            val str = deferred.await()
            FutureUtils.awaitFuture(
                Logger2.info(
                    "FeedbackSender",
                    "FirebaseInstallationId:" + "\n" + str,
                )
            )
        } catch (e2: Exception) {
            FutureUtils.awaitFuture(Logger2.info("FeedbackSender", "FirebaseInstallationId: failed", e2))
        }
    }
}
