/*
 * Keeps one shared rewarded-ad load job and uses it to show the ad. startRewardJob creates or
 * reuses the job held in rewardJob, and the other entry points read that same field. When a reward
 * is earned, an expiry time is saved under "rew_dead" in preferences, and the dismissal branch
 * reads it back. Load and show failures go through onAdFailed.
 */
package app.reward

import ads.bridge.RewardedAdController
import android.content.Context
import android.text.format.DateFormat
import app.log.Logger2
import logging.LogLevel
import reporting.ErrorReporter
import app.util2.ToastLength
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import pl.bralavia.funnyweather.AdTypeRewarded
import pl.bralavia.funnyweather.AnalyticsLogger
import pl.bralavia.funnyweather.BaseActivity
import pl.bralavia.funnyweather.LocaleHelper
import pl.bralavia.funnyweather.ads.rewardedcommon.AdException
import pl.bralavia.funnyweather.ads.rewardedcommon.LoadException
import pl.bralavia.funnyweather.shared.R
import pl.bralavia.funnyweather.support.LApplication

object RewardedAdManager {

    private val app: LApplication = ErrorReporter.application()

    /**
     * Single load job shared by every entry point; it is only ever assigned by startRewardJob.
     */
    private var rewardJob: Deferred<RewardedAdController>? = null

    @JvmStatic
    fun formatDateTime(context: Context, timestamp: Long): String {
        // Picks a 24- or 12-hour skeleton; getBestDateTimePattern then arranges its fields for the
        // default locale.
        val pattern = if (DateFormat.is24HourFormat(context)) {
            "HH:mm, dd.MM"
        } else {
            "hh:mm a, dd.MM"
        }

        val locale = Locale.getDefault()
        return SimpleDateFormat(DateFormat.getBestDateTimePattern(locale, pattern), locale)
            .format(Date(timestamp))
    }

    /**
     * Reuses the still active load job or starts a new one.
     */
    fun startRewardJob(activity: BaseActivity): Deferred<RewardedAdController> {
        // An active job is reused as is; a finished (successful or failed) or cancelled job is
        // replaced, and the new body gets the old job as previousJob.
        val previousJob = rewardJob
        return previousJob
            ?.takeIf(Deferred<RewardedAdController>::isActive)
            ?: app.scope.async {
                    rewardJobBody(previousJob, activity)
                }.also { rewardJob = it }
    }

    /**
     * Wywołuje odpowiednie komunikaty błędów.
     */
    fun onAdFailed(error: AdException) {
        ErrorReporter.e(LogLevel.AD_FAILED_TO_LOAD, "RewardedAdManager", "playAd: failed: ${error.message}")
        AnalyticsLogger.instance.logAdViewLoadFailure(
            error.type,
            AdTypeRewarded.REWARDED,
            "rewarded",
        )
        ToastLength.showToastFromResource(app, R.string.reward_unavailable_title, ToastLength.LENGTH_LONG)
    }

    suspend fun awaitRewardJob(): Boolean {
        // True only when a finished job failed with LoadException; false with no job, while
        // loading, or after a successful load; other exceptions propagate.
        val rewardJob = rewardJob ?: return false
        if (rewardJob.isActive) return false
        return try {
            rewardJob.await()
            false
        } catch (e: LoadException) {
            true
        }
    }

    suspend fun getRewardState(activity: BaseActivity): RewardState {
        val state = rewardJob
        return when {
            // Any completed job, even a failed one, is passed to playRewardedAd, and TERMINAL is
            // returned only after that returns.
            state === null || !state.isCompleted -> RewardState.LOADING
            else -> {
                playRewardedAd(activity)
                RewardState.TERMINAL
            }
        }
    }

    /**
     * Displays the loaded rewarded ad
     * or starts loading a new one if no load job exists.
     */
    suspend fun playRewardedAd(activity: BaseActivity) {
        // An existing job is used even if it failed, so await rethrows its LoadException and it is
        // reported; a new load starts only when no job exists.
        val ad = rewardJob ?: startRewardJob(activity)
        val adController = try {
            ad.await()
        } catch (error: LoadException) {
            onAdFailed(error)
            return
        }
        when (val reward = adController.awaitShow(activity)) {
            is RewardEarned -> {
                val revenue = reward.revenue
                Logger2.info("RewardedAdManager", "playAd: earned")
                val application = ErrorReporter.application()
                val currentTimeMillis = System.currentTimeMillis()
                // the reward stays valid for four days
                val rewardDead = TimeUnit.DAYS.toMillis(4L) + currentTimeMillis
                val editor = application.prefs.edit()
                // For example, a claim at 1,000 ms stores 1,000 + 345,600,000 = 345,601,000, which
                // the dismissal branch compares with the clock.
                editor.putLong("rew_dead", rewardDead)
                editor.apply()
                // Cleanup and revenue reporting run detached in the app scope, so the toast does
                // not wait for them.
                with(application.scope) {
                    launch(EmptyCoroutineContext) { RewardAds.rewardCleanup(application) }
                    launch(Dispatchers.Main) { RewardAds.reportRevenue(revenue) }
                }
                ToastLength.showToast(
                    application,
                    with(LocaleHelper) {
                        // The literal 4 passed to the string must match the four days added to
                        // rewardDead; nothing links the two.
                        application.getFormattedString(
                            R.string.premium_reward_claimed,
                            4,
                            formatDateTime(application, rewardDead),
                        )
                    },
                    ToastLength.LENGTH_LONG,
                )
            }

            is RewardDismissed -> {
                val application = ErrorReporter.application()
                // A missing key reads as 0, which is always in the past, so the warning shows
                // unless an earlier reward has not yet expired.
                if (application.prefs.getLong("rew_dead", 0L) < System.currentTimeMillis()) {
                    AnalyticsLogger.instance.sendEvent(null, "l_ad_not_rewarded_exit")
                    ToastLength.showToastFromResource(application, R.string.premium_reward_not_claimed, ToastLength.LENGTH_LONG)
                }
            }

            is RewardFailed -> onAdFailed(reward.error)
        }
    }

    suspend fun preloadAd(activity: BaseActivity) {
        try {
            // A swallowed LoadException stays in the stored job, so a later playRewardedAd reports
            // it through onAdFailed.
            startRewardJob(activity).await()
        } catch (e: LoadException) {
            // a failed preload is ignored
        }
    }
}
