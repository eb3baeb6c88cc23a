/*
 * Runs one of several resume-time tasks for MainActivity, chosen by k. Kind 0 decides whether the
 * on-start sync refreshes, only shows the indicator, or does nothing, acts on that through
 * SyncReceiver and TimeZones, and then logs a one-line summary. Kind 1 and the else branch both
 * refresh the drawer's city items and differ only in delFavs. Kind 2 records that the legal
 * disclosure was shown, and kind 3 starts the postponed enter transition.
 */
package pl.bralavia.funnyweather.support

import android.os.SystemClock
import app.log.Logger2
import pl.bralavia.funnyweather.Location2
import pl.bralavia.funnyweather.LocationInfo
import app.jobs.TimeZones
import app.sync.SyncReceiver
import app.util4.AppUtils

class MainActivityResumeRunnable(private val activity: MainActivity,
                                 private val k: Int
) : Runnable {
    override fun run() {
        when (k) {
            0 -> {
                // This flag is set on every kind-0 run from the freshness check, before the sync
                // decision is made.
                SyncReceiver.registered = activity.isWeatherFresh()

                // Order matters. After resumedOnce nothing is requested, and a sync in progress
                // only shows the indicator, even when the weather is stale. Otherwise fresh
                // weather skips and stale weather refreshes.
                val notifyStatus =
                    if (activity.resumedOnce) SyncRequest.NOTHING
                    else if (SyncReceiver.get(activity).isUpdating()) SyncRequest.INDICATOR_ONLY
                    else if (activity.isWeatherFresh()) SyncRequest.NOTHING
                    else SyncRequest.REFRESH

                // INDICATOR_ONLY and REFRESH both deliver a result for AUTO and CURRENT_LOCATION,
                // but only REFRESH also requests the update and sets mainSyncRequested.
                if (notifyStatus != SyncRequest.NOTHING) {
                    val existing = LocationInfo.AUTO
                    SyncReceiver.get(activity).deliverResult(existing, Location2.CURRENT_LOCATION)
                    if (notifyStatus == SyncRequest.REFRESH) {
                        TimeZones.requestUpdate(activity, existing, activity.currentLocation)
                        activity.locationCallback.mainSyncRequested = true
                    }
                }
                // A typical line is "onResume: skipping on-start sync. hasWeather=true,
                // isWeatherOld=false (…)", with the age part present only when weather data
                // exists.
                val sb = StringBuilder("onResume: ")
                sb.append(
                    when(notifyStatus) {
                        SyncRequest.REFRESH -> "requesting"
                        SyncRequest.NOTHING -> "skipping"
                        SyncRequest.INDICATOR_ONLY -> "indicating"
                    }
                ).append(" on-start sync.")
                val weatherAvailable = activity.hasWeatherData()
                sb.append(" hasWeather=").append(weatherAvailable).also {
                    if (weatherAvailable) {
                        // The subtraction is only meaningful if weather.timestamp is on the
                        // elapsedRealtime clock. For example, a timestamp taken 600000 ms ago
                        // marks the weather as old.
                        val serverLastRefresh = SystemClock.elapsedRealtime() - activity.weather.timestamp
                        // Weather older than 9 minutes counts as old
                        val isWeatherOld = serverLastRefresh >= 540000L
                        sb.append(", isWeatherOld=")
                            .append(isWeatherOld)
                            .append(" (").append(
                                AppUtils.formatDuration(SystemClock.elapsedRealtime() - activity.weather.timestamp)
                            ).append(')')
                    }
                }
                Logger2.i("MainActivity", sb.toString())
            }
            1 -> {
                // delFavs true here, while the else branch passes false with the same locRefresh.
                activity.drawer.refreshCityItems(
                    locRefresh = true,
                    delFavs = true
                )
            }
            2 -> {
                activity.prefs.edit().putBoolean("legal_disclosure_displayed", true).apply()
            }
            3 -> {
                activity.startPostponedEnterTransition()
            }
            else -> {
                activity.drawer.refreshCityItems(
                    locRefresh = true,
                    delFavs = false
                )
            }
        }
    }
}
