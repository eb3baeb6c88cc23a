package pl.bralavia.funnyweather

import app.billing.DeferredCompleteListener
import app.log.Logger2
import com.google.firebase.installations.FirebaseInstallations
import com.google.firebase.installations.InstallationTokenResult
import jobs.awaitLogged
import kotlinx.coroutines.CompletableDeferred

class FeedbackTokenLogger(private val fids: FirebaseInstallations) {
	/**
	 * Failures are logged rather than thrown to the caller.
	 */
	suspend fun log() {
		try {
			val probe = CompletableDeferred<InstallationTokenResult>()
			try {
				// A synchronous throw from getToken completes the deferred exceptionally, so the
				// await below rethrows it into the outer catch.
				fids.getToken(true).addOnCompleteListener(DeferredCompleteListener(probe))
			} catch (e: RuntimeException) {
				probe.completeExceptionally(e)
			}
			val r: InstallationTokenResult = probe.await()
			Logger2.info("FeedbackSender", "FirebaseInstallationToken:\n" + r.token).awaitLogged()
		} catch (e: Exception) {
			Logger2.info("FeedbackSender", "FirebaseInstallationToken: failed", e).awaitLogged()
		}
	}
}
