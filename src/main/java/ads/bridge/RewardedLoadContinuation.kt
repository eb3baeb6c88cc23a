/*
 * Bridges the AdMob rewarded load callback into a coroutine. A loaded ad resumes the caller with a
 * mode-0 RewardedAdController, and a failure resumes it with a LoadException thrown at the
 * suspension point.
 */
package ads.bridge

import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

import pl.bralavia.funnyweather.ads.rewardedcommon.LoadException

class RewardedLoadContinuation(
    val continuation: Continuation<RewardedAdController>
) : RewardedAdLoadCallback() {

    override fun onAdFailedToLoad(error: LoadAdError) {
        val ex = LoadException(
            RewardedAdLoader.formatErrorMessage(error, "onAdFailedToLoad"),
            RewardedAdLoader.toErrorType(error)
        )
        // Unlike show failures, load failures reach the caller as an exception rather than as a
        // result value.
        continuation.resumeWithException(ex)
    }

    override fun onAdLoaded(rewardedAd: RewardedAd) {
        val wrapper = RewardedAdController(rewardedAd)
        continuation.resume(wrapper)
    }
}
