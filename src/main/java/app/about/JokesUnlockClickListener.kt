package app.about

import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import app.util2.ToastLength
import logging.LogLevel
import pl.bralavia.funnyweather.AnalyticsHelper
import pl.bralavia.funnyweather.shared.R
import pl.bralavia.funnyweather.support.AboutActivity
import pl.bralavia.funnyweather.support.DeferredAction
import reporting.ErrorReporter

/**
 * Counts taps on the "made in" entry of the about screen; the seventh tap in a row unlocks the
 * jokes entry. With [prefsReady] set there are no countdown toasts and the seventh tap only shows
 * an "ok" toast.
 */
class JokesUnlockClickListener(
    val prefsReady: Boolean,
    val activity: AboutActivity,
    val fragment: AboutActivity.AboutPreferenceFragment,
    val jokes: Preference,
) : Preference.OnPreferenceClickListener {

    override fun onPreferenceClick(preference: Preference): Boolean {
        // The count lives on AboutActivity, so taps add up across instances.
        AboutActivity.pageTapCount += 1
        val isEn = prefsReady
        if (!isEn) {
            val remaining = 7 - AboutActivity.pageTapCount
            // Countdown toasts appear only for counts 4 to 6 and only when prefsReady is false.
            // The previous toast is cancelled so they replace each other.
            if (remaining in 1..3) {
                val toasts = arrayOf(activity.getTextRes(R.string.left_3_hits), activity.getTextRes(R.string.left_2_hits), activity.getTextRes(R.string.left_1_hit))
                activity.toast?.cancel()
                activity.toast =
                    ToastLength.makeText(activity, toasts[remaining - 1], ToastLength.LENGTH_LONG)?.apply { show() }
            }
        }

        if (AboutActivity.pageTapCount >= 7) {
            activity.toast?.cancel()

            if (isEn) {
                activity.toast = ToastLength.makeTextRes(activity, R.string.ok, ToastLength.LENGTH_LONG)?.apply { show() }
            } else {
                ErrorReporter.report(LogLevel.KABOOM, "AboutActivity", "onCreate: kaboom!", null)
                val top = fragment.findPreference<PreferenceCategory>("about_category_fun")!!
                // Puts the jokes entry, taken off at create, back into the fun category.
                top.addPreference(jokes)
                activity.startColorAnimation()
                AnalyticsHelper.logSimpleEvent(AnalyticsHelper.logger, "kaboom")
            }
        }

        // Posted on every tap, including those before the seventh; it resets the count.
        activity.mainHandler.postDelayed(DeferredAction(0), 3777)

        return false
    }
}
