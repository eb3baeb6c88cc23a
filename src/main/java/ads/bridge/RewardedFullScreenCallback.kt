/*
 * Turns AdMob full-screen events for one rewarded show into the RewardResult that resumes
 * awaitShow. Dismissal and show failure race through trySetResult on the shared reference, so only
 * the first of them resumes the continuation. Impression and click only send analytics events.
 */
package ads.bridge

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

import java.util.concurrent.atomic.AtomicReference

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

import app.reward.RewardResult
import pl.bralavia.funnyweather.AnalyticsHelper
import pl.bralavia.funnyweather.AnalyticsLogger
import app.reward.RewardDismissed
import app.reward.RewardFailed
import pl.bralavia.funnyweather.ads.rewardedcommon.ShowException

class RewardedFullScreenCallback(
    val owner: RewardedAdController,
    val reference: AtomicReference<RewardResult?>,
    val continuation: Continuation<RewardResult>
) : FullScreenContentCallback() {

    override fun onAdDismissedFullScreenContent() {
        val result = RewardDismissed
        if (!RewardedAdController.trySetResult(owner, reference, result)) return
        // Resumed whether or not an earlier reward still runs (rew_dead); the caller decides on
        // the not-claimed message.
        continuation.resume(result)
    }

    override fun onAdFailedToShowFullScreenContent(error: AdError) {
        // The message and error type come from RewardedAdLoader helpers, and the exception is
        // wrapped in RewardFailed rather than thrown, so awaitShow returns normally even when
        // showing fails.
        val ex = ShowException(
            RewardedAdLoader.formatErrorMessage(error, "onAdFailedToShowFullScreenContent"),
            RewardedAdLoader.toErrorType(error),
            null
        )
        val result = RewardFailed(ex)
        // Returning early when a result is already set keeps the continuation from being resumed
        // twice.
        if (!RewardedAdController.trySetResult(owner, reference, result)) return
        continuation.resume(result)
    }
    override fun onAdImpression() {
        AnalyticsLogger.instance.sendEvent(null, "l_ad_rewarded_impression")
    }
    override fun onAdClicked() {
        AnalyticsLogger.instance.sendEvent(AnalyticsHelper.bundleOrNull("rewarded"), "l_ad_click")
    }
}
