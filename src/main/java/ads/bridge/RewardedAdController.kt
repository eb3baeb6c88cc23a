/*
 * Holds a loaded rewarded ad, either an AdMob RewardedAd (mode 0) or an InMobi wrapper (mode 1),
 * and turns showing it into a suspending call that yields one RewardResult. For AdMob, awaitShow
 * installs callbacks that share one AtomicReference, and trySetResult lets only the first outcome
 * be stored and resume the coroutine.
 */
package ads.bridge

import com.google.android.gms.ads.rewarded.RewardedAd

import java.util.concurrent.atomic.AtomicReference

import kotlin.coroutines.suspendCoroutine

import prirolix.InMobiFullScreenWrapper
import app.misc.RevenueCompleter
import app.platform.isAndroid13OrLater
import reporting.ErrorReporter
import app.reward.RewardResult
import kotlinx.coroutines.CompletableDeferred
import app.ads.AdRevenue
import app.work.ScopeUtils
import app.log.Logger2
import pl.bralavia.funnyweather.BaseActivity
import pl.bralavia.funnyweather.support.LApplication

class RewardedAdController {

    val mode: Int
    /**
     * Typed Any because it holds a different class in each mode; mode decides which cast awaitShow
     * applies.
     */
    val rewardedAd: Any

    constructor(rewardedAd: RewardedAd) {
        mode = 0
        this.rewardedAd = rewardedAd
    }
    
    constructor() {
        mode = 1
        val context: LApplication = ErrorReporter.application()
        rewardedAd =
            InMobiFullScreenWrapper(context, "InMobiRewardedWrapper", 1689485626374L)
    }

    companion object {
        @JvmStatic
        fun trySetResult(o: RewardedAdController, ref: AtomicReference<RewardResult?>, newResult: RewardResult): Boolean {
            var exch: Any?

            if (!isAndroid13OrLater()) {
                // Retry while the slot is still empty and another thread wins the race.
                do {
                    exch = ref.get()
                    if (exch != null) break
                } while (!ref.compareAndSet(null, newResult))
            } else {
                // compareAndExchange returns the previous value, so null means this call stored
                // newResult; the loop above reaches the same outcome where isAndroid13OrLater() is
                // false.
                exch = ref.compareAndExchange(null, newResult)
            }

            if (exch == null) {
                // success
                return true
            }

            // A later outcome is reported together with the value that got there first, then
            // dropped, and false is returned.
            Logger2.reportException(true, IllegalStateException("The result has already been set to $exch"))
            return false
        }
    }


    /**
     * In mode 1, showing is delegated to showInMobiRewarded inside ScopeUtils.runInScope.
     */
    suspend fun awaitShow(activity: BaseActivity): RewardResult =
        when(mode) {
            // A fresh reference for each show keeps earlier results from blocking this one. The
            // paid listener and callbacks are attached before show() so no event is missed, and
            // every outcome goes through trySetResult because a continuation may be resumed only
            // once.
            0 -> suspendCoroutine { continuation ->
                val ref = AtomicReference<RewardResult?>(null)
                val deferred = CompletableDeferred<AdRevenue>(null)
                val adPaid = RevenueCompleter(deferred)
                (rewardedAd as RewardedAd).apply {
                    this.onPaidEventListener = adPaid
                    this.fullScreenContentCallback = RewardedFullScreenCallback(this@RewardedAdController, ref, continuation)
                    show(activity, RewardEarnedListener(deferred, this@RewardedAdController, ref, continuation))
                }
            }
            else -> ScopeUtils.runInScope { showInMobiRewarded(this@RewardedAdController) }
        }
}
