package common

import ads.bridge.RewardedAdController
import pl.bralavia.funnyweather.BaseActivity

/** A network's source of rewarded ads (AdMob: ads.bridge.RewardedAdLoader). */
abstract class MetricKey {
    /**
     * Loads one rewarded ad; suspends until it loaded.
     * @throws pl.bralavia.funnyweather.ads.rewardedcommon.LoadException when it failed to load.
     */
    abstract suspend fun loadRewardedAd(activity: BaseActivity): RewardedAdController
}
