/*
 * Shared helpers that serialize, hash, compare and print an LFWeather field by field, plus checks
 * on whether its timezone differs from the device's and whether its raw data is valid.
 * writeWeather, hashWeather, contentEquals and toDebugString walk the same set of fields. A new
 * field has to be added to each of them, or parcels lose it and hashing falls out of step with
 * equality. None of the helpers keep state; each works only on the weather objects passed in.
 */
package app.weather

import android.os.Parcel
import app.core.ToStringBuilder
import hashing.HashCombiner
import app.util4.AppUtils
import pl.bralavia.funnyweather.lfweather.LFWeather
import weather.codec.WeatherRawUtils
import java.util.TimeZone

object LFWeatherUtils {
    /**
     * Returns true whenever the formatted local and remote timestamps differ. When they match, a
     * missing remote timezone gives false. Otherwise the result is true if the remote zone's raw
     * offset or its daylight-saving use differs from the device default. Example: a remote
     * rawOffset of 3600000 against a device at 0 returns true even when both use DST.
     */
    fun isTimeZoneChanged(weather: LFWeather): Boolean {
        if (weather.timestamp == weather.timestampRemote) {
            val remoteTZ = weather.timeZone
            if (remoteTZ != null) {
                // A missing default zone counts as a change.
                val tz = TimeZone.getDefault() ?: return true
                // Only the standard offset and whether DST is used are compared, so two zones with
                // equal offsets but different transition dates count as unchanged.
                if (remoteTZ.rawOffset != tz.rawOffset || remoteTZ.useDaylightTime() != tz.useDaylightTime()) {
                    return true
                }
            }
            return false
        }
        else return true
    }

    const val VERSION = 0

    /** An entry is valid when the raw data it was built from is. */
    fun isValid(weather: LFWeather): Boolean = !WeatherRawUtils.isInvalid(weather.raw)

    /**
     * Writes a fixed sequence: the raw timestamp as a long, 31 strings, 5 ints, 3 booleans as 1 or
     * 0 ints, then the raw object. Whatever reads this back must consume values in exactly this
     * order and with the same types. Inserting a field anywhere shifts every value after it.
     */
    fun writeWeather(weather: LFWeather, dest: Parcel, flags: Int) {
        dest.writeLong(weather.timestampRaw)
        dest.writeString(weather.city)
        dest.writeString(weather.timestamp)
        dest.writeString(weather.condFunny)
        dest.writeString(weather.pressureFormatted)
        dest.writeString(weather.humidityFormatted)
        dest.writeString(weather.cloudsFormatted)
        dest.writeString(weather.tempFormatted)
        dest.writeString(weather.tempMinFormatted)
        dest.writeString(weather.tempMaxFormatted)
        dest.writeString(weather.tempFunny)
        dest.writeString(weather.dewPointFormatted)
        dest.writeString(weather.tempApparentFormatted)
        dest.writeString(weather.windFormatted)
        dest.writeString(weather.windFunny)
        dest.writeString(weather.coordinates)
        dest.writeString(weather.precipIntensity)
        dest.writeString(weather.precipProbability)
        dest.writeString(weather.sunsetTime)
        dest.writeString(weather.sunriseTime)
        dest.writeString(weather.sunsetTitle)
        dest.writeString(weather.sunriseTitle)
        dest.writeString(weather.windBearingFormatted)
        dest.writeString(weather.windGustFormatted)
        dest.writeString(weather.uvIndexFormatted)
        dest.writeString(weather.tempFormattedNoSpace)
        dest.writeString(weather.sunsetTimeRemote)
        dest.writeString(weather.sunriseTimeRemote)
        dest.writeString(weather.timestampRemote)
        dest.writeString(weather.snowFormatted)
        dest.writeString(weather.timestampSingleLine)
        dest.writeString(weather.timestampRemoteSingleLine)
        dest.writeInt(weather.condTextId)
        dest.writeInt(weather.tempTextId)
        dest.writeInt(weather.windTextId)
        dest.writeInt(weather.icon)
        dest.writeInt(weather.windBearingRaw)
        // The booleans go in as station, apparent-temp-as-main, then snow. This differs from the
        // order hashWeather and contentEquals use, and readers must follow this write order.
        dest.writeInt(if (weather.isUsingWeatherStation) 1 else 0)
        dest.writeInt(if (weather.isApparentTempAsMain) 1 else 0)
        dest.writeInt(if (weather.hasSnow) 1 else 0)
        // writeTypedObject puts a presence flag ahead of the object's own data, so a null raw is
        // recorded as absent.
        dest.writeTypedObject(weather.raw, flags)
    }

    /**
     * Folds each field into a running value that starts at 17, through HashCombiner and in a fixed
     * order. It covers the same fields contentEquals compares, so equal weathers hash equally as
     * long as WeatherRawUtils.hashCodeRaw agrees with the raw object's equality.
     */
    fun hashWeather(weather: LFWeather): Int {
        var result = 17

        // Reduces the long to an int by XORing its high half into its low half, as Long.hashCode
        // does. For 0x100000002 the shifted value is 1, the XOR gives 0x100000003, and toInt keeps
        // 3.
        result = HashCombiner.hash(result, (weather.timestampRaw xor (weather.timestampRaw ushr 32)).toInt())

        // Null strings reach hashNullable as null rather than as a substitute code, so
        // hashNullable decides how an absent field affects the result.
        result = HashCombiner.hashNullable(result, weather.city?.hashCode())
        result = HashCombiner.hashNullable(result, weather.timestamp?.hashCode())
        result = HashCombiner.hashNullable(result, weather.condFunny?.hashCode())
        result = HashCombiner.hashNullable(result, weather.pressureFormatted?.hashCode())
        result = HashCombiner.hashNullable(result, weather.humidityFormatted?.hashCode())
        result = HashCombiner.hashNullable(result, weather.cloudsFormatted?.hashCode())
        result = HashCombiner.hashNullable(result, weather.tempFormatted?.hashCode())
        result = HashCombiner.hashNullable(result, weather.tempMinFormatted?.hashCode())
        result = HashCombiner.hashNullable(result, weather.tempMaxFormatted?.hashCode())
        result = HashCombiner.hashNullable(result, weather.tempFunny?.hashCode())
        result = HashCombiner.hashNullable(result, weather.dewPointFormatted?.hashCode())
        result = HashCombiner.hashNullable(result, weather.tempApparentFormatted?.hashCode())
        result = HashCombiner.hashNullable(result, weather.windFormatted?.hashCode())
        result = HashCombiner.hashNullable(result, weather.windFunny?.hashCode())
        result = HashCombiner.hashNullable(result, weather.coordinates?.hashCode())
        result = HashCombiner.hashNullable(result, weather.precipIntensity?.hashCode())
        result = HashCombiner.hashNullable(result, weather.precipProbability?.hashCode())
        result = HashCombiner.hashNullable(result, weather.sunsetTime?.hashCode())
        result = HashCombiner.hashNullable(result, weather.sunriseTime?.hashCode())
        result = HashCombiner.hashNullable(result, weather.sunsetTitle?.hashCode())
        result = HashCombiner.hashNullable(result, weather.sunriseTitle?.hashCode())
        result = HashCombiner.hashNullable(result, weather.windBearingFormatted?.hashCode())
        result = HashCombiner.hashNullable(result, weather.windGustFormatted?.hashCode())
        result = HashCombiner.hashNullable(result, weather.uvIndexFormatted?.hashCode())
        result = HashCombiner.hashNullable(result, weather.tempFormattedNoSpace?.hashCode())
        result = HashCombiner.hashNullable(result, weather.sunsetTimeRemote?.hashCode())
        result = HashCombiner.hashNullable(result, weather.sunriseTimeRemote?.hashCode())
        result = HashCombiner.hashNullable(result, weather.timestampRemote?.hashCode())
        result = HashCombiner.hashNullable(result, weather.snowFormatted?.hashCode())
        result = HashCombiner.hashNullable(result, weather.timestampSingleLine?.hashCode())
        result = HashCombiner.hashNullable(result, weather.timestampRemoteSingleLine?.hashCode())

        result = HashCombiner.hash(result, weather.condTextId)
        result = HashCombiner.hash(result, weather.tempTextId)
        result = HashCombiner.hash(result, weather.windTextId)
        result = HashCombiner.hash(result, weather.icon)
        result = HashCombiner.hash(result, weather.windBearingRaw)

        // Booleans use 1231 for true and 1237 for false, the same values
        // java.lang.Boolean.hashCode returns.
        result = HashCombiner.hash(result, if (weather.isUsingWeatherStation) 1231 else 1237)
        result = HashCombiner.hash(result, if (weather.hasSnow) 1231 else 1237)
        result = HashCombiner.hash(result, if (weather.isApparentTempAsMain) 1231 else 1237)

        // The raw object is hashed through WeatherRawUtils.hashCodeRaw while contentEquals
        // compares it with ==, so those two must agree for the hash contract to hold.
        result = HashCombiner.hashNullable(result, weather.raw?.let { WeatherRawUtils.hashCodeRaw(it) })

        return result
    }

    /**
     * Compares the same fields hashWeather hashes, using Kotlin == so that null equals null and
     * differs from any text. It stops at the first mismatch, so field order only affects how early
     * a difference is found.
     */
    fun contentEquals(weather: LFWeather, other: LFWeather): Boolean =
        weather.timestampRaw == other.timestampRaw &&
        weather.city == other.city &&
        weather.timestamp == other.timestamp &&
        weather.condFunny == other.condFunny &&
        weather.pressureFormatted == other.pressureFormatted &&
        weather.humidityFormatted == other.humidityFormatted &&
        weather.cloudsFormatted == other.cloudsFormatted &&
        weather.tempFormatted == other.tempFormatted &&
        weather.tempMinFormatted == other.tempMinFormatted &&
        weather.tempMaxFormatted == other.tempMaxFormatted &&
        weather.tempFunny == other.tempFunny &&
        weather.dewPointFormatted == other.dewPointFormatted &&
        weather.tempApparentFormatted == other.tempApparentFormatted &&
        weather.windFormatted == other.windFormatted &&
        weather.windFunny == other.windFunny &&
        weather.coordinates == other.coordinates &&
        weather.precipIntensity == other.precipIntensity &&
        weather.precipProbability == other.precipProbability &&
        weather.sunsetTime == other.sunsetTime &&
        weather.sunriseTime == other.sunriseTime &&
        weather.sunsetTitle == other.sunsetTitle &&
        weather.sunriseTitle == other.sunriseTitle &&
        weather.windBearingFormatted == other.windBearingFormatted &&
        weather.windGustFormatted == other.windGustFormatted &&
        weather.uvIndexFormatted == other.uvIndexFormatted &&
        weather.tempFormattedNoSpace == other.tempFormattedNoSpace &&
        weather.sunsetTimeRemote == other.sunsetTimeRemote &&
        weather.sunriseTimeRemote == other.sunriseTimeRemote &&
        weather.timestampRemote == other.timestampRemote &&
        weather.snowFormatted == other.snowFormatted &&
        weather.timestampSingleLine == other.timestampSingleLine &&
        weather.timestampRemoteSingleLine == other.timestampRemoteSingleLine &&
        weather.condTextId == other.condTextId &&
        weather.tempTextId == other.tempTextId &&
        weather.windTextId == other.windTextId &&
        weather.icon == other.icon &&
        weather.windBearingRaw == other.windBearingRaw &&
        weather.isUsingWeatherStation == other.isUsingWeatherStation &&
        weather.hasSnow == other.hasSnow &&
        weather.isApparentTempAsMain == other.isApparentTempAsMain &&
        weather.raw == other.raw

    /**
     * Builds a labelled dump for logs. The raw timestamp goes through AppUtils.formatLogTimestamp,
     * text and icon ids are printed in hex, and the other fields go in as stored. Some labels
     * differ from property names: sunsetTime and sunriseTime appear as sunsetDateTime and
     * sunriseDateTime (with a Remote suffix for the remote ones), tempFormattedNoSpace as
     * tempForNotification, and isApparentTempAsMain as useApparentTempAsMain, so search logs by
     * label.
     */
    fun toDebugString(weather: LFWeather): String {
        val builder = ToStringBuilder("LFWeather", 26)

        builder.add(AppUtils.formatLogTimestamp(weather.timestampRaw, null), "timestampRaw")
        builder.add(weather.city, "city")
        builder.add(weather.timestamp, "timestamp")
        builder.add(weather.condFunny, "condFunny")
        builder.add(weather.pressureFormatted, "pressureFormatted")
        builder.add(weather.humidityFormatted, "humidityFormatted")
        builder.add(weather.cloudsFormatted, "cloudsFormatted")
        builder.add(weather.tempFormatted, "tempFormatted")
        builder.add(weather.tempMinFormatted, "tempMinFormatted")
        builder.add(weather.tempMaxFormatted, "tempMaxFormatted")
        builder.add(weather.tempFunny, "tempFunny")
        builder.add(weather.dewPointFormatted, "dewPointFormatted")
        builder.add(weather.tempApparentFormatted, "tempApparentFormatted")
        builder.add(weather.windFormatted, "windFormatted")
        builder.add(weather.windFunny, "windFunny")
        builder.add(weather.coordinates, "coordinates")
        builder.add(weather.precipIntensity, "precipIntensity")
        builder.add(weather.precipProbability, "precipProbability")
        builder.add(weather.sunsetTime, "sunsetDateTime")
        builder.add(weather.sunriseTime, "sunriseDateTime")
        builder.add(weather.sunsetTitle, "sunsetTitle")
        builder.add(weather.sunriseTitle, "sunriseTitle")
        builder.add(weather.windBearingFormatted, "windBearingFormatted")
        builder.add(weather.windGustFormatted, "windGustFormatted")
        builder.add(weather.uvIndexFormatted, "uvIndexFormatted")
        builder.add(weather.tempFormattedNoSpace, "tempForNotification")
        builder.add(weather.sunsetTimeRemote, "sunsetDateTimeRemote")
        builder.add(weather.sunriseTimeRemote, "sunriseDateTimeRemote")
        builder.add(weather.timestampRemote, "timestampRemote")
        builder.add(weather.snowFormatted, "snowFormatted")
        builder.add(weather.timestampSingleLine, "timestampSingleLine")
        builder.add(weather.timestampRemoteSingleLine, "timestampRemoteSingleLine")
        // Hex output prints an id such as 0x7f010001 as 7f010001 instead of its long decimal form.
        builder.add(Integer.toHexString(weather.condTextId), "condTextId")
        builder.add(Integer.toHexString(weather.tempTextId), "tempTextId")
        builder.add(Integer.toHexString(weather.windTextId), "windTextId")
        builder.add(Integer.toHexString(weather.icon), "icon")
        builder.add(weather.windBearingRaw, "windBearingRaw")
        builder.add(weather.isUsingWeatherStation, "isUsingWeatherStation")
        builder.add(weather.hasSnow, "hasSnow")
        builder.add(weather.isApparentTempAsMain, "useApparentTempAsMain")
        builder.add(weather.raw, "raw")

        // populate runs after every built-in field, so whatever the weather object adds to the
        // builder appears at the end of the string.
        weather.populate(builder)

        return builder.toString()
    }
}
