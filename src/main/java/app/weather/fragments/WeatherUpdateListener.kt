/*
 * Keeps a WeekFragment's week list in step with weather updates from its broker. While an update
 * is still running it shows the swipe-refresh spinner. Once the update finishes, it either
 * replaces the fragment's days with the new daily data or prunes out-of-date days from the list it
 * already holds. In either case it asks the fragment to redraw through refreshWeek(false), but
 * only when the list actually changed.
 */
package app.weather.fragments

import app.sync.WeatherListener
import pl.bralavia.funnyweather.lfweather.ImmutableLFWeatherDaily
import pl.bralavia.funnyweather.support.MainActivity
import pl.bralavia.funnyweather.weatherservicebroker.UpdateResult
import weather.codec.WeatherRawUtils
import java.util.concurrent.TimeUnit

class WeatherUpdateListener(val fragment: WeekFragment) : WeatherListener {
    override fun onWeatherUpdate(update: UpdateResult) {
        // Ignores the update when the fragment has no activity, for example after it was detached.
        fragment.activity as MainActivity? ?: return

        // An unfinished update only turns the spinner on; the data is not touched until a finished
        // update arrives.
        if (!update.isFinished()) {
            fragment.swipeRefreshLayout.isRefreshing = true
            return
        }

        fragment.swipeRefreshLayout.isRefreshing = false

        val newWeatherData = update.weather?.daily
        val currentFragmentLocationType = fragment.locationType
        val updatedLocation = update.location
        val existingWeekItems = fragment.weekItems

        when {
            // Replacement needs both a matching location and a non-empty daily list, so a null or
            // empty result never wipes the days already shown. filterIsInstance drops any entry
            // that is not an ImmutableLFWeatherDaily.
            updatedLocation == currentFragmentLocationType && !newWeatherData.isNullOrEmpty() -> {
                existingWeekItems.clear()
                existingWeekItems.addAll(newWeatherData.filterIsInstance<ImmutableLFWeatherDaily>())
                fragment.refreshWeek(false)
            }

            existingWeekItems.isNotEmpty() -> {
                val now = System.currentTimeMillis()
                val oneDayMillis = TimeUnit.DAYS.toMillis(1)
                var hasChanged = false

                // Drops days that ended more than a day ago
                val iterator = existingWeekItems.iterator()
                while (iterator.hasNext()) {
                    val item = iterator.next()
                    // With a 24 h window, a day stamped 36 h ago gives -36 h < -24 h and is
                    // removed, while one from 12 h ago is kept.
                    if (item.raw.timestamp - now < -oneDayMillis) {
                        iterator.remove()
                        hasChanged = true
                    }
                }

                // The redraw is skipped when nothing was removed, so unchanged lists cause no
                // adapter swap.
                if (hasChanged) {
                    fragment.refreshWeek(false)
                }
            }
        }
    }

    override fun compareTo(other: WeatherListener): Int {
        return WeatherRawUtils.compareNullable(this, other)
    }
}
