/*
 * Each kind has four functions over the same fields: a Parcel writer, a debug listing, an equality
 * test and a hash fold that continues from the base hash. A field added to a kind must go into all
 * four, and into the kind's Parcel constructor at the position the writer uses, or parcelled
 * objects are misread and equal objects may hash apart.
 */
package app.weather

import android.os.Parcel
import app.core.ToStringBuilder
import pl.bralavia.funnyweather.lfweather.LFWeatherCurrent
import pl.bralavia.funnyweather.lfweather.LFWeatherDaily
import pl.bralavia.funnyweather.lfweather.LFWeatherHourly

/**
 * Parcel, equality, hash and debug-text helpers for the fields the current, daily and hourly
 * weather kinds add to LFWeather. Each writer emits the base fields first (LFWeatherUtils), then
 * the kind's fields in the order the kind's Parcel constructor reads them.
 */
object LFWeatherKinds {

    // Current

    fun writeCurrentToParcel(weather: LFWeatherCurrent, dest: Parcel, flags: Int) {
        // The base writer runs first, so the kind's Parcel constructor must read the base fields
        // before anything below.
        LFWeatherUtils.writeWeather(weather, dest, flags)
        // Fields follow one by one; writeString also accepts null, which reads back as null.
        dest.writeInt(weather.phenomenonId)
        dest.writeString(weather.phenomenonSummary)
        dest.writeInt(weather.phenomenonIcon)
        dest.writeInt(weather.phenomenonAt)
        dest.writeInt(weather.hourlyCardType)
        // Sunset is written before sunrise, the reverse of populateCurrent's order; only this
        // order matters to the Parcel constructor.
        dest.writeString(weather.sunsetTimeOnly)
        dest.writeString(weather.sunriseTimeOnly)
    }

    fun populateCurrent(weather: LFWeatherCurrent, builder: ToStringBuilder) {
        // Only the kind's own fields are added to builder.
        builder.add(weather.phenomenonId, "phenomenonId")
        builder.add(weather.phenomenonSummary, "phenomenonSummary")
        builder.add(weather.phenomenonIcon, "phenomenonIcon")
        builder.add(weather.phenomenonAt, "phenomenonAt")
        builder.add(weather.hourlyCardType, "hourlyCardType")
        builder.add(weather.sunriseTimeOnly, "sunriseTimeOnly")
        builder.add(weather.sunsetTimeOnly, "sunsetTimeOnly")
    }

    /** Compares only the fields the current kind adds; the base fields are compared by the caller. */
    fun isCurrentEqual(weather: LFWeatherCurrent, other: LFWeatherCurrent): Boolean =
        weather.phenomenonId == other.phenomenonId &&
            weather.phenomenonSummary == other.phenomenonSummary &&
            weather.phenomenonIcon == other.phenomenonIcon &&
            weather.phenomenonAt == other.phenomenonAt &&
            weather.hourlyCardType == other.hourlyCardType &&
            weather.sunriseTimeOnly == other.sunriseTimeOnly &&
            weather.sunsetTimeOnly == other.sunsetTimeOnly

    /** Folds the current kind's fields into [baseHash]. */
    fun hashCurrent(weather: LFWeatherCurrent, baseHash: Int): Int {
        // Starts from the base hash, so a change in either the base fields or the current fields
        // changes h.
        var h = baseHash
        h = 31 * h + weather.phenomenonId
        // A null string folds in as 0: with h = 5 and a null summary, h becomes 155.
        h = 31 * h + (weather.phenomenonSummary?.hashCode() ?: 0)
        h = 31 * h + weather.phenomenonIcon
        h = 31 * h + weather.phenomenonAt
        h = 31 * h + weather.hourlyCardType
        h = 31 * h + (weather.sunriseTimeOnly?.hashCode() ?: 0)
        // A null sunset also folds in as 0, so two nulls hash alike, just as isCurrentEqual calls
        // them equal.
        h = 31 * h + (weather.sunsetTimeOnly?.hashCode() ?: 0)
        return h
    }

    // Daily

    fun writeDailyToParcel(weather: LFWeatherDaily, dest: Parcel, flags: Int) {
        // Base fields first, then the three daily fields in this order.
        LFWeatherUtils.writeWeather(weather, dest, flags)
        dest.writeString(weather.dayNameShort)
        dest.writeString(weather.date)
        dest.writeInt(weather.dayId)
    }

    fun populateDaily(weather: LFWeatherDaily, builder: ToStringBuilder) {
        builder.add(weather.dayNameShort, "dayNameShort")
        builder.add(weather.date, "date")
        builder.add(weather.dayId, "dayId")
    }

    /**
     * Strings are compared by content with ==, which also treats two null values as equal.
     */
    fun isDailyEqual(weather: LFWeatherDaily, other: LFWeatherDaily): Boolean =
        weather.dayNameShort == other.dayNameShort && weather.date == other.date && weather.dayId == other.dayId

    fun hashDaily(weather: LFWeatherDaily, baseHash: Int): Int {
        var h = baseHash
        // If dayNameShort is nullable, Kotlin's Any?.hashCode() gives 0 for null, so no explicit
        // ?: 0 is needed.
        h = 31 * h + weather.dayNameShort.hashCode()
        h = 31 * h + weather.date.hashCode()
        h = 31 * h + weather.dayId
        return h
    }

    // Hourly

    fun writeHourlyToParcel(weather: LFWeatherHourly, dest: Parcel, flags: Int) {
        LFWeatherUtils.writeWeather(weather, dest, flags)
        // Eight doubles then one int; the Parcel constructor must read the same types in the same
        // sequence, or every later value shifts.
        dest.writeDouble(weather.temperature)
        dest.writeDouble(weather.apparentTemperature)
        dest.writeDouble(weather.dewPoint)
        dest.writeDouble(weather.humidity)
        dest.writeDouble(weather.precipIntensity2)
        dest.writeDouble(weather.windSpeed)
        dest.writeDouble(weather.windGust)
        dest.writeDouble(weather.cloudCover)
        dest.writeInt(weather.windBearing)
    }

    /**
     * Listed in the same sequence the hourly writer uses.
     */
    fun populateHourly(weather: LFWeatherHourly, builder: ToStringBuilder) {
        builder.add(weather.temperature, "temperature")
        builder.add(weather.apparentTemperature, "apparentTemperature")
        builder.add(weather.dewPoint, "dewPoint")
        builder.add(weather.humidity, "humidity")
        builder.add(weather.precipIntensity2, "precipIntensity2")
        builder.add(weather.windSpeed, "windSpeed")
        builder.add(weather.windGust, "windGust")
        builder.add(weather.cloudCover, "cloudCover")
        builder.add(weather.windBearing, "windBearing")
    }

    /** Doubles are compared by their bits, so two NaN values count as equal. */
    fun isHourlyEqual(weather: LFWeatherHourly, other: LFWeatherHourly): Boolean =
        weather.temperature.equals(other.temperature) &&
            weather.apparentTemperature.equals(other.apparentTemperature) &&
            weather.dewPoint.equals(other.dewPoint) &&
            weather.humidity.equals(other.humidity) &&
            weather.precipIntensity2.equals(other.precipIntensity2) &&
            weather.windSpeed.equals(other.windSpeed) &&
            weather.windGust.equals(other.windGust) &&
            weather.cloudCover.equals(other.cloudCover) &&
            weather.windBearing == other.windBearing

    fun hashHourly(weather: LFWeatherHourly, baseHash: Int): Int {
        var h = baseHash
        // Double.hashCode works on the bits, matching the bitwise equals in isHourlyEqual: two NaN
        // values hash alike, while 0.0 and -0.0 are unequal and hash differently.
        h = 31 * h + weather.temperature.hashCode()
        h = 31 * h + weather.apparentTemperature.hashCode()
        h = 31 * h + weather.dewPoint.hashCode()
        h = 31 * h + weather.humidity.hashCode()
        h = 31 * h + weather.precipIntensity2.hashCode()
        h = 31 * h + weather.windSpeed.hashCode()
        h = 31 * h + weather.windGust.hashCode()
        h = 31 * h + weather.cloudCover.hashCode()
        // The int bearing is added as is, e.g. 270 adds 270 after the multiply.
        h = 31 * h + weather.windBearing
        return h
    }
}
