/*
 * Shared base for the ACCU parsers: it keeps the location and parses the station's time zone once,
 * so every record built by newRawForType carries both.
 */
package app.weather.accu

import app.db.WeatherJsonParser
import app.weather.bundle.TimeType
import app.weather.forecast.StationData
import app.weather.forecast.WeatherProvider
import app.time.TimeZones
import pl.bralavia.commons.ImmutableTimeZone
import pl.bralavia.funnyweather.llocation.LLocation
import pl.bralavia.funnyweather.weatherdata.MutableWeatherRaw

abstract class AccuParserBase(
    database: Any,
    stationData: StationData,
    llocation: LLocation
) : WeatherJsonParser(database, WeatherProvider.ACCU) {

    val location: LLocation = llocation

    val timeZone: ImmutableTimeZone = TimeZones.parseTimeZone(stationData.timeZone)

    /**
     * Stamps each new record with the ACCU provider, the requested time type, the location's
     * coordinates and the parsed zone.
     */
    fun newRawForType(type: TimeType): MutableWeatherRaw {
        return MutableWeatherRaw(WeatherProvider.ACCU, type).apply {
            locLat = location.latitude
            locLon = location.longitude
            this.timeZone = this@AccuParserBase.timeZone
        }
    }
}
