/*
 * Cancels any pending send and publishes a new ActivityProvider in the sender's UiState. It then
 * suspends until the provider's b yields an Activity and launches the feedback email intent from
 * that activity.
 */
package pl.bralavia.funnyweather

import android.app.Activity
import android.content.Intent
import kotlinx.coroutines.flow.update

class SendFeedbackLambda (
    private val baseFeedbackSender: FeedbackSender,
    private val mailIntent: Intent,
) {
	internal suspend fun run() {
		baseFeedbackSender.pendingSend?.cancel()
		baseFeedbackSender.pendingSend = null

		val fetcher = ActivityProvider()
		baseFeedbackSender.state.update {
			(it as UiState).copy(
				activityProvider = fetcher,
			)
		}
		val activity: Activity = fetcher.b.await()
		SupportUtils.sendFeedbackEmail(
			mailIntent,
			activity,
			"sendFeedbackImpl",
		)
	}
}
