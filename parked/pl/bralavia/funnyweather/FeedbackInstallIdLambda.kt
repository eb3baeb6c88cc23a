package pl.bralavia.funnyweather

import app.futures.support.FutureUtils
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import app.billing.DeferredCompleteListener
import app.log.Logger2

class FeedbackInstallIdLambda(
    private val installation: l4.D_2,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        try {
            val deferred = CompletableDeferred<String>()
            // If getId throws at once, the error goes into the deferred, so await rethrows it and
            // the outer catch logs the failure.
            try {
                installation.getId().addOnCompleteListener(DeferredCompleteListener(deferred, 3))
            } catch (e: RuntimeException) {
                deferred.completeExceptionally(e)
            }
            val str = deferred.await()
            // Waits until the log entry is written, in both the success and the failure path.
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
