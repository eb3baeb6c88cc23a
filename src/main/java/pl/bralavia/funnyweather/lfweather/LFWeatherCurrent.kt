/*
 * Adds current-conditions fields, including a phenomenon time whose presence hasPhenomenonAt
 * reports separately.
 */
package pl.bralavia.funnyweather.lfweather

interface LFWeatherCurrent : LFWeather {

    val phenomenonId: Int
    val phenomenonSummary: String?
    val phenomenonIcon: Int
    val hasPhenomenonAt: Boolean
    val phenomenonAt: Int
    val hourlyCardType: Int
    val sunriseTimeOnly: String?
    val sunsetTimeOnly: String?
}
