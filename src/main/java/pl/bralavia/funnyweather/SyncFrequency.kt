package pl.bralavia.funnyweather

import android.content.Context
import android.content.res.Resources
import androidx.preference.PreferenceManager
import app.prefs.StringPreference
import pl.bralavia.funnyweather.shared.R
import java.util.concurrent.TimeUnit

/**
 * Choices of the background refresh frequency (pref `auto_sync_freq`). The stored value is [code],
 * the number of minutes. Periods under 15 minutes are served by a repeating alarm instead of
 * periodic work (AppUtils.scheduleSyncAlarms).
 */
enum class SyncFrequency(@JvmField val minutes: Int) {
    HOURS_6(360),
    HOURS_3(180),
    HOURS_2(120),
    HOUR_1(60),
    MINUTES_30(30),
    MINUTES_15(15),
    MINUTES_10(10),
    MINUTES_5(5),
    ;

    val frequencyMinutes: Int get() = minutes

    val frequencyMillis: Long get() = TimeUnit.MINUTES.toMillis(minutes.toLong())

    /** The value stored in the preference. */
    val code: String get() = minutes.toString()

    /** "1 hour", "30 minutes", ... */
    fun label(res: Resources): String =
        if (minutes % 60 == 0) {
            res.getQuantityString(R.plurals.number_of_hours, minutes / 60, minutes / 60)
        } else {
            res.getQuantityString(R.plurals.number_of_minutes, minutes, minutes)
        }

    companion object {
        /** The frequency of everyone without premium, and of a missing or unreadable value. */
        @JvmField
        val DEFAULT = HOUR_1

        /** All choices, longest period first. */
        @JvmField
        val FREQUENCIES: Array<SyncFrequency> = entries.toTypedArray()

        @JvmStatic
        val choices: List<SyncFrequency> get() = entries

        /**
         * The frequency for a stored [code]. A number between two choices resolves to the longer
         * period; null and non-numeric codes give [DEFAULT].
         */
        @JvmStatic
        fun fromCode(code: String?): SyncFrequency {
            val wanted = code?.toIntOrNull() ?: return DEFAULT
            return entries.lastOrNull { it.minutes >= wanted } ?: entries.first()
        }

        /**
         * The frequency the background sync uses: the user's choice only when [allowCustom]
         * (premium), [DEFAULT] otherwise.
         */
        @JvmStatic
        fun getAutoSyncFreq(context: Context, allowCustom: Boolean): SyncFrequency {
            if (!allowCustom) {
                return DEFAULT
            }
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            return fromCode(StringPreference.AUTO_SYNC_FREQ.get(prefs))
        }
    }
}
