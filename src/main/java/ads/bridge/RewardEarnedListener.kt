package ads.bridge

import app.reward.RewardEarned
import app.reward.RewardResult
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.rewarded.RewardItem
import java.util.concurrent.atomic.AtomicReference
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlinx.coroutines.Deferred

/**
 * Reward path of an AdMob rewarded ad shown by [owner]: the earned reward carries [revenue], which
 * the paid-event listener completes. Shares [reference] with [RewardedFullScreenCallback], so only
 * the first final result resumes [continuation].
 */
class RewardEarnedListener(
    private val revenue: Deferred<*>,
    private val owner: RewardedAdController,
    private val reference: AtomicReference<RewardResult?>,
    private val continuation: Continuation<RewardResult>,
) : OnUserEarnedRewardListener {

    override fun onUserEarnedReward(rewardItem: RewardItem) {
        val result = RewardEarned(revenue)
        if (!RewardedAdController.trySetResult(owner, reference, result)) return
        continuation.resume(result)
    }
}
