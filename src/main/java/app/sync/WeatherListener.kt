package app.sync

import pl.bralavia.funnyweather.weatherservicebroker.UpdateResult

/**
 * A screen part that shows weather and gets every sync result from [SyncReceiver]. Listeners are
 * told in their [compareTo] order; equal ones in the order they were added.
 */
interface WeatherListener : Comparable<WeatherListener> {
    fun onWeatherUpdate(result: UpdateResult)

    override fun compareTo(other: WeatherListener): Int = 0
}
