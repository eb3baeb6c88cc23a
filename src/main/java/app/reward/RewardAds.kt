package app.reward

import app.ads.AdRevenue
import kotlinx.coroutines.Deferred
import pl.bralavia.funnyweather.AdTypeRewarded
import pl.bralavia.funnyweather.AnalyticsLogger
import pl.bralavia.funnyweather.support.LApplication

/** What follows an earned reward of a rewarded ad. */
object RewardAds {

    /** Re-reads the premium state from the cached purchases, so the new rewarded premium applies. */
    fun rewardCleanup(app: LApplication) {
        app.refreshFromVending(null, false)
    }

    /** Waits for the revenue the ad reported (null when none) and logs it. */
    suspend fun reportRevenue(revenue: Deferred<*>) {
        AnalyticsLogger.instance.logAdRevenue("l_ad_revenue", AdTypeRewarded.REWARDED, "rewarded", revenue.await() as AdRevenue?)
    }
}
