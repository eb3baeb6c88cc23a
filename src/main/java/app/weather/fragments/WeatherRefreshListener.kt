/*
 * Handles swipe-to-refresh on the current-weather screen by requesting an update for the
 * activity's current location. As a prompt state listener, it also records when the
 * cards-discovery prompt has been seen.
 */
package app.weather.fragments

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import pl.bralavia.funnyweather.LocationInfo
import pl.bralavia.funnyweather.support.MainActivity
import prompt.Prompt
import prompt.PromptStateListener
import app.jobs.TimeZones

class WeatherRefreshListener(
    val fragment: CurrentWeatherFragment,
    val activity: MainActivity
) : SwipeRefreshLayout.OnRefreshListener, PromptStateListener {

    override fun onStateChanged(cardWrapper: Prompt, cardsCount: Int) {
        // The discovery prompt counts as seen once it reaches one of these states
        if (cardsCount == 3 || cardsCount == 6) {
            fragment.preferences.edit().putBoolean("cards_discovered", true).apply()
            activity.hourlyDiscoveryShowing = false
        }
    }

    override fun onRefresh() {
        // A detached fragment starts no request.
        if (fragment.isDetached) {
            return
        }
        TimeZones.requestUpdate(activity, LocationInfo.SWIPE_REFRESH, activity.currentLocation)
    }
}
