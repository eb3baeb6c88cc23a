/*
 * Opens a weather provider's web page in a browser when an about-screen preference is clicked,
 * logging a pseudo_screen event first. Id 0 picks the first provider and every other id picks the
 * second.
 */
package pl.bralavia.funnyweather.support

import android.content.Intent
import android.net.Uri
import androidx.preference.Preference
import pl.bralavia.funnyweather.AnalyticsHelper
import pl.bralavia.funnyweather.AnalyticsLogger

class AboutPreferenceClickListener(
    val fragment: AboutActivity.AboutPreferenceFragment,
    val id: Int,
) : Preference.OnPreferenceClickListener {
    override fun onPreferenceClick(p: Preference): Boolean {
        when (id) {
            // The host is cast to a nullable AboutActivity, so a fragment with no host logs
            // nothing and opens nothing.
            0 -> {
                (fragment.host as AboutActivity?)?.let {
                    AnalyticsLogger.instance.logEvent(AnalyticsHelper.bundleOrNull("weather_provider_accu"), "pseudo_screen")
                    it.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://developer.accuweather.com")))
                }
                return false
            }
            else -> {
                (fragment.host as AboutActivity?)?.let {
                    AnalyticsLogger.instance.logEvent(AnalyticsHelper.bundleOrNull("weather_provider_jalrovio"), "pseudo_screen")
                    it.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://www.met.no/en")))
                }
                return false
            }
        }
    }
}
