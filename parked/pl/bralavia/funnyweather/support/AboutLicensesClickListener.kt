package pl.bralavia.funnyweather.support

import android.content.Intent
import androidx.lifecycle.lifecycleScope
import androidx.preference.M_2
import androidx.preference.Preference
import kotlinx.coroutines.launch
import pl.bralavia.funnyweather.Analytics
import pl.bralavia.funnyweather.AnalyticsLogger

class AboutLicensesClickListener(
    val fragment: AboutActivity.AboutFragment,
    val activity: AboutActivity,
    val id: Int,
) : M_2 {
    /**
     * id 0 opens the licenses screen, and any other id runs CursesCountLambda in the fragment's
     * lifecycleScope, which is cancelled when that lifecycle is destroyed. Always returns false.
     */
    override fun g(p: Preference): Boolean {
        when (id) {
            0 -> {
                Analytics.logger.sendEvent(AnalyticsLogger.bundleOrNull("licenses_dialog"), "pseudo_screen")
                fragment.startActivity(Intent(activity, LLibsActivity::class.java))
                return false
            }
            else -> {
                Analytics.logger.sendEvent(AnalyticsLogger.bundleOrNull(null), "curses_count")
                fragment.lifecycleScope.launch(block = CursesCountLambda(activity))
                return false
            }
        }
    }
}
