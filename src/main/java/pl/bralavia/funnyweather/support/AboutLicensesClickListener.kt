/*
 * Handles clicks on two about-screen preferences, picked by id. Id 0 logs a licenses pseudo_screen
 * event and opens LLibsActivity. Any other id logs a curses_count event and runs CursesCountLambda
 * in the fragment's lifecycle scope.
 */
package pl.bralavia.funnyweather.support

import android.content.Intent
import androidx.lifecycle.lifecycleScope
import androidx.preference.Preference
import kotlinx.coroutines.launch
import pl.bralavia.funnyweather.AnalyticsHelper
import pl.bralavia.funnyweather.AnalyticsLogger

class AboutLicensesClickListener(
    val fragment: AboutActivity.AboutPreferenceFragment,
    val activity: AboutActivity,
    val id: Int,
) : Preference.OnPreferenceClickListener {
    override fun onPreferenceClick(p: Preference): Boolean {
        when (id) {
            0 -> {
                AnalyticsLogger.instance.logEvent(AnalyticsHelper.bundleOrNull("licenses_dialog"), "pseudo_screen")
                fragment.startActivity(Intent(activity, LLibsActivity::class.java))
                // Returning false leaves the click unhandled by this listener, so the Preference's
                // own click handling still runs.
                return false
            }
            else -> {
                AnalyticsLogger.instance.logEvent(AnalyticsHelper.bundleOrNull(null), "curses_count")
                fragment.lifecycleScope.launch { CursesCountLambda(activity).run(this) }
                return false
            }
        }
    }
}
