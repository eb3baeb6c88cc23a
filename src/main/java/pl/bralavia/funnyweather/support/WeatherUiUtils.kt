/*
 * Collects helpers for the weather screens and the update flow. The object has no fields, so each
 * method works only on its arguments and on static state of other classes. It also serves as a
 * summary provider for list preferences. Arguments are flattened into a Bundle under short keys,
 * nested in one intent extra.
 */
package pl.bralavia.funnyweather.support

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import androidx.preference.Preference
import com.google.android.material.floatingactionbutton.FloatingActionButton
import kotlinx.coroutines.CoroutineScope
import app.log.Logger2
import pl.bralavia.funnyweather.R
import pl.bralavia.funnyweather.getString3
import pl.bralavia.funnyweather.update.Arguments
import pl.bralavia.funnyweather.update.WeatherUpdaterService
import app.util4.AppUtils
import extensions.saveEnum

object WeatherUiUtils : Preference.SummaryProvider<Preference> {

    /**
     * Returns a new array and leaves the input unchanged. Each newline becomes one space, so
     * "Light\nrain" becomes "Light rain".
     */
    @JvmStatic
    fun flattenLines(sequences: Array<CharSequence>): Array<CharSequence> {
        val length = sequences.size
        val seq = Array<CharSequence>(length) { "" }
        for (i in 0 until length) {
            seq.set(i, sequences.get(i).toString().replace('\n', ' '))
        }
        return seq
    }

    /**
     * Executes weather update using the given Arguments and ensures the
     * broadcast result is finished regardless of success or failure.
     */
    @JvmStatic
    suspend fun performWeatherUpdate(scope: CoroutineScope, args: Arguments, result: BroadcastReceiver.PendingResult) {
        try {
            WeatherUpdaterService(args, scope).runWork()
        } finally {
            // finish() runs whether the update returns or throws. A RuntimeException from finish()
            // is reported and swallowed, so it never hides the update's own exception.
            try {
                result.finish()
            } catch (e: RuntimeException) {
                Logger2.reportException(true, e)
            }
        }
    }

    @JvmStatic
    public fun formatTime(hours: Int, minutes: Int, use24HourFormat: Boolean): String {
        // For example, 9 and 5 give "09:05". Both parts must be 0–99, or padTwoDigits throws.
        if (use24HourFormat) {
            return "${padTwoDigits(hours)}:${padTwoDigits(minutes)}"
        }
        // The hour is not padded in 12-hour form: 0:05 gives "12:05 AM", 12:30 gives "12:30 PM"
        // and 13:07 gives "1:07 PM".
        var isAM = true
        var h = hours
        if (h >= 12) {
            isAM = false
            h -= 12
        }
        if (h == 0) {
            h = 12
        }
        return "$h:${padTwoDigits(minutes)} ${if (isAM) "AM" else "PM"}"
    }

    @JvmStatic
    fun padTwoDigits(value: Int): String {
        // Negative and three-digit values throw IllegalArgumentException; 7 gives "07" and 42
        // stays "42".
        if (value < 0 || value >= 100) {
            throw IllegalArgumentException("Invalid value: $value")
        }
        return if (value < 10) "0$value" else value.toString()
    }

    @JvmStatic
    fun resetBackupFlag() {
        // The flag is set before DeferredAction(1) is posted to the main handler, where it runs
        // after 8192 ms.
        LBackupAgent.Companion.initialized.set(true)
        LApplication.mainHandler.postDelayed(DeferredAction(1), 8192L)
    }

    @JvmStatic
    fun createMainIntent(context: Context, openWeekView: Boolean): Intent {
        return Intent(context, MainActivity::class.java)
                .setAction(Intent.ACTION_MAIN)
                .putExtra("com.example.funnyweather.extra.current_location", true)
                .putExtra("com.example.funnyweather.extra.PAGE_WEEK", openWeekView)
    }

    /**
     * True only when neither acceptance flag is stored as true; a missing key counts as not
     * accepted.
     */
    @JvmStatic
    fun needsLegalAcceptance(prefs: SharedPreferences): Boolean = !prefs.getBoolean("legal_stuff_accepted", false) &&
                !prefs.getBoolean("legal_stuff_accepted_wcluify", false)

    @JvmStatic
    public fun createWeatherUpdaterIntent(context: Context, args: Arguments): Intent {
        val dd: Bundle = Bundle(); run {
            dd.saveEnum("act", args.action)
            dd.saveEnum("src", args.src)
            dd.saveEnum("loc", args.location)
            dd.putBoolean("ctA", args.isCityAdded)
            dd.putBoolean("mor", args.isMorning)
            dd.putString("uid", args.uuid)
        }
        return Intent(context, WeatherUpdaterReceiver::class.java)
                .setAction("pl.bralavia.funnyweather.action.WeatherUpdaterReceiver.start_WUS")
                .putExtra("pl.bralavia.funnyweather.extra.WeatherUpdaterReceiver.args", dd)
    }

    @JvmStatic
    fun animateFabVisibility(fab: FloatingActionButton, visible: Boolean) {
        val animation: TranslateAnimation
        // Showing makes the button visible first, then slides it up from one parent height below
        // into place. Hiding slides it down by one parent height and leaves visibility to
        // HideOnAnimationEndListener.
        if (visible) {
            fab.visibility = View.VISIBLE
            animation = TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0.0f)
        } else {
            animation = TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 1.0f)
            animation.setAnimationListener(HideOnAnimationEndListener(fab))
        }
        animation.duration = 256L
        fab.startAnimation(animation)
    }

    override fun provideSummary(pref: Preference): CharSequence? {
        // The cast means this provider works only on LListPreference; any other Preference throws
        // ClassCastException. A null or empty entry shows the "not set" string even when disabled.
        // Otherwise a disabled preference falls back to summaryNoProvider.
        val pref = pref as LListPreference
        val entry = pref.getEntry()
        return if (entry == null || entry.length == 0) {
            getString3(pref.context, R.string.pref_not_set)
        } else if (pref.isEnabled) {
            entry
        } else {
            pref.summaryNoProvider
        }
    }
}
