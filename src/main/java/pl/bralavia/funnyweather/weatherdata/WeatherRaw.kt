/*
 * Declares the read-only fields of one weather reading. It also declares conversion to mutable and
 * immutable forms, ordering through Comparable, and the Parcel and LSON serialization contracts
 * its implementations fulfil.
 */
package pl.bralavia.funnyweather.weatherdata

import android.os.Parcelable
import app.lson.LsonSerializable
import app.weather.bundle.FillingReason
import app.weather.bundle.TimeType
import app.weather.bundle.WeatherCondition
import app.weather.forecast.WeatherProvider
import java.util.HashSet
import pl.bralavia.commons.ImmutableTimeZone

interface WeatherRaw : Parcelable, Comparable<WeatherRaw>,
    LsonSerializable {
    /**
     * Holds every provider that contributed, while provider is the main one.
     */
    val providers: List<WeatherProvider>
    val stormDistance: Int
    val timestamp: Long
    val clouds: Double
    val pressure: Double
    val wind: Double
    val humidity: Double
    val precipIntensity: Double
    val precipProbability: Double
    val temp: Double
    val tempMin: Double
    val tempMax: Double
    val apparentTemperature: Double
    val dewPoint: Double
    val locLon: Double
    val locLat: Double
    val condition: WeatherCondition
    val timeZone: ImmutableTimeZone?
    val windBearing: Int
    val uvIndex: Int
    val windGust: Double
    val isUsingStation: Boolean
    val snowCover: Double
    val timeType: TimeType?
    val provider: WeatherProvider

    /**
     * For MutableWeatherRaw, mutable returns the same object and copy returns a separate one.
     */
    val mutable: MutableWeatherRaw
    fun toImmutable(): ImmutableWeatherRaw
    fun copy(): MutableWeatherRaw

    /**
     * Both checks receive a caller-owned set that an implementation may add FillingReason values
     * to, alongside the Boolean result.
     */
    fun isSimilarTo(out: HashSet<FillingReason>, keys: Set<String>): Boolean
    fun hasProvidersIn(out: HashSet<FillingReason>): Boolean
    val isEmptyData: Boolean
}
