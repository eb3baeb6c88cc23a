package pl.bralavia.funnyweather

import android.app.Activity
import android.content.Intent
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.flow.update

class SendFeedbackLambda (
    private val baseFeedbackSender: FeedbackSender,
    private val mailIntent: Intent,
) {
	internal suspend fun run() {
		// Any earlier pending send is cancelled and cleared before this one starts.
		baseFeedbackSender.pendingSend?.cancel()
		baseFeedbackSender.pendingSend = null

		val fetcher = com.google.android.material.navigation.I_2(18)
		baseFeedbackSender.state.update {
			(it as UiState).copy(
				activityProvider = fetcher,
			)
		}
		// Suspends until an Activity is supplied, then passes it to sendFeedbackEmail.
		@Suppress("UNCHECKED_CAST")
		val activity: Activity = (fetcher.b as CompletableDeferred<Activity>).await()
		SupportUtils.sendFeedbackEmail(
			mailIntent,
			activity,
			"sendFeedbackImpl",
		)
	}
}
