/*
 * Adds a day's name, date and id, plus an immutable daily view.
 */
package pl.bralavia.funnyweather.lfweather

interface LFWeatherDaily : LFWeather {

    val dayNameShort: String
    val date: String
    val asDaily: ImmutableLFWeatherDaily
    val dayId: Int
}
