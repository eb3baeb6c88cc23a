package app.reward

import ads.bridge.RewardedAdController
import ads.bridge.RewardedAdLoader
import app.ads.AdLoader2
import app.log.Logger2
import app.network.AdNetworkSelector
import common.MetricKey
import kotlinx.coroutines.Deferred
import pl.bralavia.funnyweather.BaseActivity

/**
 * Loads a new rewarded ad from the network remote config picks. [previous] is the finished job
 * this load replaces (a shown ad can't be shown again; a failed load is retried).
 */
internal suspend fun rewardJobBody(
    previous: Deferred<RewardedAdController>?,
    activity: BaseActivity,
): RewardedAdController {
    if (previous != null) {
        Logger2.info("RewardedAdManager", "startRewardJob: replacing a finished job")
    }
    return when (AdNetworkSelector.resolveAdNetwork()) {
        // The InMobi controller holds its own wrapper, which loads when shown.
        AdLoader2.INMOBI -> RewardedAdController()
        AdLoader2.DEFAULT -> (RewardedAdLoader.INSTANCE as MetricKey).loadRewardedAd(activity)
    }
}
