package ads.bridge

import app.ads.AdError2
import app.ads.AdListener2
import app.ads.AdRevenue
import app.reward.RewardDismissed
import app.reward.RewardEarned
import app.reward.RewardFailed
import app.reward.RewardResult
import java.util.concurrent.atomic.AtomicReference
import kotlin.coroutines.resume
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.suspendCancellableCoroutine
import pl.bralavia.funnyweather.ads.rewardedcommon.ShowException
import prirolix.InMobiFullScreenWrapper

/**
 * Shows the InMobi rewarded ad held by [controller] (its mode 1): the ad is loaded first when it is
 * not ready, then shown. Returns the first final result: the unlocked reward (with the revenue
 * reported on display), a dismissal, or a load or show failure.
 */
internal suspend fun showInMobiRewarded(controller: RewardedAdController): RewardResult {
    val wrapper = controller.rewardedAd as InMobiFullScreenWrapper
    val ref = AtomicReference<RewardResult?>(null)
    val paid = CompletableDeferred<AdRevenue?>()
    return suspendCancellableCoroutine { continuation ->
        fun finish(result: RewardResult) {
            if (RewardedAdController.trySetResult(controller, ref, result)) continuation.resume(result)
        }
        fun failed(message: String, error: AdError2) {
            finish(RewardFailed(ShowException("InMobiRewarded: $message (${wrapper.adName})", error, null)))
        }
        wrapper.rewardCallback = { finish(RewardEarned(paid)) }
        wrapper.listener = object : AdListener2 {
            override fun onAdLoaded() {
                if (!wrapper.show()) failed("not ready after load", AdError2.INTERNAL_ERR)
            }

            override fun onAdFailed(error: AdError2) = failed("failed", error)

            override fun onAdRevenue(revenue: AdRevenue?) {
                paid.complete(revenue)
            }

            override fun onAdClosed() = finish(RewardDismissed)
        }
        continuation.invokeOnCancellation {
            wrapper.listener = null
            wrapper.rewardCallback = null
        }
        if (!wrapper.show()) wrapper.load()
    }
}
