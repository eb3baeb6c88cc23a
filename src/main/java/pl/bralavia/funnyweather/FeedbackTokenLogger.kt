/*
 * Fetches a fresh Firebase installation token and logs it under the FeedbackSender tag, logging a
 * failure entry instead when anything throws.
 */
package pl.bralavia.funnyweather

import app.billing.DeferredCompleteListener
import app.log.Logger2
import com.google.firebase.installations.FirebaseInstallations
import com.google.firebase.installations.InstallationTokenResult
import app.futures.support.FutureUtils
import com.google.android.gms.tasks.Task
import kotlinx.coroutines.CompletableDeferred

class FeedbackTokenLogger(private val fids: FirebaseInstallations) {
	suspend fun log() {
		try {
			val probe = CompletableDeferred<Any?>()
			// getToken(true) forces a refresh, and a synchronous throw completes the probe
			// exceptionally, so await rethrows into the outer catch.
			try {
				(fids.getToken(true) as Task<Any?>).addOnCompleteListener(DeferredCompleteListener(probe, 3))
			} catch (e: RuntimeException) {
				probe.completeExceptionally(e)
			}
			val r = probe.await() as InstallationTokenResult
			// Suspends until the log write completes.
			FutureUtils.awaitFuture(Logger2.info("FeedbackSender", "FirebaseInstallationToken:\n" + r.token))
		} catch (e: Exception) {
			FutureUtils.awaitFuture(Logger2.info("FeedbackSender", "FirebaseInstallationToken: failed", e))
		}
	}
}
