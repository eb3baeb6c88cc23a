/*
 * Each run replaces the summary with the temperature text the fragment builds from the prefs and
 * activity passed in.
 */
package app.ideas

import android.content.SharedPreferences
import pl.bralavia.funnyweather.support.LPreference
import pl.bralavia.funnyweather.support.SeekBarPreference
import pl.bralavia.funnyweather.support.SettingsActivity

/** Rebuilds a seek-bar preference summary from the current prefs. */
class SeekBarSummaryUpdater(
    val seekBar: SeekBarPreference,
    val fragment: SettingsActivity.SettingsFragment,
    val prefs: SharedPreferences,
    val activity: SettingsActivity
) : Runnable {

    override fun run() {
        // The seek bar is used through its LPreference type for setSummary.
        val preference: LPreference = seekBar
        preference.setSummary(fragment.buildTemperatureSummary(prefs, activity))
    }
}
