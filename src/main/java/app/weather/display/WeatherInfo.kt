/*
 * Pairs a weather entry with its index, and MutablePhenomenon uses it for its begin and end. Two
 * instances are equal only when both the index and the weather are equal, and the hash combines
 * both.
 */
package app.weather.display

import pl.bralavia.funnyweather.lfweather.LFWeather

class WeatherInfo(val index: Int, val weather: LFWeather) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is WeatherInfo) return false

        if (index != other.index) return false
        if (weather != other.weather) return false

        return true
    }

    override fun hashCode(): Int {
        var result = index
        result = 31 * result + weather.hashCode()
        return result
    }

    override fun toString(): String {
        return "WeatherInfo(index=$index, weather=$weather)"
    }
}
