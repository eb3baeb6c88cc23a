/*
 * Runnable that reports a LOCATION_MISMATCH under the tag WeatherUpdaterService, naming both
 * locations, the distance and the provider. The distance is converted from meters to kilometres
 * and rounded half-up to one decimal, so 12345 m gives 12.3 km.
 */
package pl.bralavia.funnyweather.update

import app.weather.forecast.WeatherProvider
import logging.LogLevel
import pl.bralavia.funnyweather.llocation.LLocation
import reporting.ErrorReporter
import app.util4.AppUtils2

class LocationMismatchLogger(
    val distanceMeters: Float,
    val provider: WeatherProvider,
    val deviceLocation: LLocation,
    val weatherRawLocation: LLocation
) : Runnable {

    override fun run() {
        ErrorReporter.report(
            LogLevel.LOCATION_MISMATCH, "WeatherUpdaterService",
            AppUtils2.buildAssertionMessage(
                deviceLocation,
                "Mismatching locations. Distance = " +
                        AppUtils2.roundHalfUp(
                            distanceMeters / 1000.0,
                            1
                        ) + " km; provider: " + provider,
                weatherRawLocation
            )
        )
    }

}
