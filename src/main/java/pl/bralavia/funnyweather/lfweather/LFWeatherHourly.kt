/*
 * Adds numeric hourly readings as doubles, with wind bearing as an int.
 */
package pl.bralavia.funnyweather.lfweather

interface LFWeatherHourly : LFWeather {

    val apparentTemperature: Double
    val windGust: Double
    val precipIntensity2: Double
    val humidity: Double
    val windBearing: Int
    val windSpeed: Double
    val temperature: Double
    val dewPoint: Double
    val cloudCover: Double
}
