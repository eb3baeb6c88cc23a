/*
 * Defines the read-only view of one weather reading shared by the current, hourly and daily kinds:
 * formatted strings, integer ids, flags, the raw data and a time zone. Because it extends
 * Parcelable, every implementation must be writable to a Parcel and readable from one.
 */
package pl.bralavia.funnyweather.lfweather

import android.os.Parcelable
import app.core.ToStringBuilder
import pl.bralavia.commons.ImmutableTimeZone
import pl.bralavia.funnyweather.weatherdata.ImmutableWeatherRaw

interface LFWeather : Parcelable {

    val timestampRaw: Long
    val city: String
    val timestamp: String
    val condFunny: String
    val pressureFormatted: String
    val humidityFormatted: String
    val cloudsFormatted: String
    val tempFormatted: String
    val tempMinFormatted: String
    val tempMaxFormatted: String
    val tempFunny: String
    val dewPointFormatted: String
    val tempApparentFormatted: String
    val windFormatted: String
    val windFunny: String
    val coordinates: String
    val precipIntensity: String
    val precipProbability: String
    val sunsetTime: String
    val sunriseTime: String
    val windBearingFormatted: String

    val windGustFormatted: String

    val uvIndexFormatted: String

    val tempFormattedNoSpace: String

    val sunsetTimeRemote: String

    val sunriseTimeRemote: String

    val timestampRemote: String

    val snowFormatted: String

    val condTextId: Int

    val tempTextId: Int

    val windTextId: Int

    val icon: Int

    val windBearingRaw: Int

    val isUsingWeatherStation: Boolean

    val raw: ImmutableWeatherRaw

    val hasSnow: Boolean

    val timestampSingleLine: String
    val timestampRemoteSingleLine: String

    val sunriseTitle: String
    val sunsetTitle: String
    val units: Int

    /**
     * Lets an implementation add its own fields to a ToStringBuilder.
     */
    fun populate(builder: ToStringBuilder)

    /**
     * In ImmutableLFWeather this is computed on each read rather than stored.
     */
    val isValid: Boolean

    val timeZone: ImmutableTimeZone

    val isApparentTempAsMain: Boolean

    companion object {
        const val DEFAULT_VALUE = 0
    }
}
