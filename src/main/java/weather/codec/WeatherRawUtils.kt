/*
 * Static helpers for the WeatherRaw record and the WeatherRawBundle that holds the current record
 * plus hourly and daily forecast lists. equalsRaw and hashCodeRaw compare and hash the same fields
 * in the same order, so a field added to one must be added to the other. addInvalidReasons,
 * collectFlaggedReasons and addReason check records for missing values, write a FillingReason per
 * gap into a set the caller passes in, and return whether any gap counts. writeTo and
 * writeToParcel serialize a record, and describe and describeSource render records and bundles for
 * logs. A few small helpers for strings, view models, text-to-speech and analytics sit alongside
 * them.
 */
package weather.codec

import weather.format.WeatherFormatUtils
import android.os.Parcel
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import app.weather.bundle.FillingReason
import app.weather.bundle.WeatherCondition
import app.weather.bundle.WeatherRawBundle
import app.weather.bundle.WeatherDataUtils.isSameDay
import app.core.ToStringBuilder
import app.weather.forecast.FillingQuery
import app.weather.forecast.QueryOptions
import hashing.HashCombiner
import app.lson.LsonEnumValue
import app.lson.LsonObject
import app.lson.LsonSerializable
import pl.bralavia.funnyweather.AnalyticsHelper
import pl.bralavia.funnyweather.AnalyticsLogger
import pl.bralavia.funnyweather.cards.CardTtsHost
import pl.bralavia.funnyweather.cards.TtsWrapper
import pl.bralavia.funnyweather.weatherdata.WeatherRaw
import reporting.reportException
import app.sync.WeatherListener
import app.util4.AppUtils
import app.util4.AppUtils2
import java.util.GregorianCalendar
import java.util.concurrent.TimeUnit
import kotlin.math.absoluteValue
import kotlin.reflect.KClass
import org.json.JSONArray
import org.json.JSONObject

object WeatherRawUtils {
    /** [builder] with [value] and [suffix] appended, as a string (a data class's generated toString). */
    @JvmStatic
    fun appendIntAndString(builder: StringBuilder, value: Int, suffix: String): String = builder.append(value).append(suffix).toString()

    /**
     * Returns 1 when b is null and 0 otherwise; a is never consulted, so any two non-null
     * listeners compare as equal.
     */
    fun compareNullable(a: WeatherListener, b: WeatherListener?) = if (b == null) 1 else 0.compareTo(0)

    /**
     * Unwraps the KClass to its Java Class because ViewModelProvider.Factory.create takes a Class,
     * and passes the creation extras through unchanged.
     */
    fun <T : ViewModel> createViewModel(x: ViewModelProvider.Factory, modelClass: KClass<T>, extras: CreationExtras): T {
        return x.create(modelClass.java, extras)
    }

    /**
     * Empty data short-circuits with a single "invalid" reason and skips the clouds and wind
     * checks. Otherwise clouds and wind each add their own reason, so both can be added in one
     * call. Every reason here is created with the ignore flag false, so unlike addReason nothing
     * is suppressed. Example: clouds missing and wind present adds only "clouds" and returns true.
     */
    fun addInvalidReasons(raw: WeatherRaw, set: HashSet<FillingReason>): Boolean {
        var invalid = false
        if (raw.isEmptyData) {
            set.add(FillingReason("invalid", raw.timeType, null, false))
            return true
        } else {
            if (WeatherFormatUtils.isMissing(raw.clouds)) {
                set.add(FillingReason("clouds", raw.timeType, null, false))
                invalid = true
            }
            if (WeatherFormatUtils.isMissing(raw.wind)) {
                set.add(FillingReason("wind", raw.timeType, null, false))
                invalid = true
            }
        }
        return invalid
    }

    fun equalsRaw(raw: WeatherRaw, another: Any?): Boolean {
        // Identity shortcut; the type check below also rejects null and non-WeatherRaw values.
        if (raw === another) return true
        if (another !is WeatherRaw) return false
        // Enums are compared by reference and doubles with compareTo, which in Kotlin follows
        // Double.compare, so NaN matches NaN, unlike ==. This agrees with the Double.hashCode
        // values used in hashCodeRaw.
        return raw.timeType === another.timeType &&
                raw.condition === another.condition &&
                raw.timestamp == another.timestamp &&
                raw.stormDistance == another.stormDistance &&
                raw.clouds.compareTo(another.clouds) == 0 &&
                raw.pressure.compareTo(another.pressure) == 0 &&
                raw.wind.compareTo(another.wind) == 0 &&
                raw.windGust.compareTo(another.windGust) == 0 &&
                raw.humidity.compareTo(another.humidity) == 0 &&
                raw.precipIntensity.compareTo(another.precipIntensity) == 0 &&
                raw.precipProbability.compareTo(another.precipProbability) == 0 &&
                raw.temp.compareTo(another.temp) == 0 &&
                raw.tempMin.compareTo(another.tempMin) == 0 &&
                raw.tempMax.compareTo(another.tempMax) == 0 &&
                raw.apparentTemperature.compareTo(another.apparentTemperature) == 0 &&
                raw.dewPoint.compareTo(another.dewPoint) == 0 &&
                raw.snowCover.compareTo(another.snowCover) == 0 &&
                raw.locLon.compareTo(another.locLon) == 0 &&
                raw.locLat.compareTo(another.locLat) == 0 &&
                raw.windBearing == another.windBearing &&
                raw.uvIndex == another.uvIndex &&
                raw.isUsingStation == another.isUsingStation &&
                raw.providers == another.providers &&
                raw.timeZone == another.timeZone
    }

    /**
     * Falls back to 0 when the bundle has no current record, so callers cannot tell that case
     * apart from a real zero timestamp.
     */
    fun currentTimestamp(b: WeatherRawBundle): Long {
        return b.rawWeather?.timestamp ?: 0
    }

    /**
     * The FillingQuery arguments are positional: hourly count, daily count, then whether a current
     * record exists.
     */
    fun countSummary(b: WeatherRawBundle): FillingQuery {
        return FillingQuery(
            b.hourlyForecasts.size,
            b.dailyForecasts.size,
            b.rawWeather != null
        )
    }

    /**
     * The first matching branch wins, so an empty query yields expiryTime even if it would also
     * count as current. Otherwise refreshTime is returned only when the bundle's units cover at
     * least the requested days. Example: units.days 7 and query.days 10 gives 0.
     */
    fun selectTimestamp(b: WeatherRawBundle, query: QueryOptions): Long = when {
        query.isEmpty -> b.expiryTime
        query.isCurrent() -> b.sunriseTime
        else -> if (b.units.days >= query.days) b.refreshTime else 0
    }

    fun hashCodeRaw(raw: WeatherRaw): Int {
        // Starts from the seed 17 and folds in each field through HashCombiner, in the same order
        // equalsRaw checks them.
        var result = HashCombiner.combineNullable(17, raw.timeType?.hashCode())
        result = HashCombiner.combineNullable(result, raw.condition?.hashCode())
        // Folds the high 32 bits of the long timestamp into the low 32 bits, the same way
        // Long.hashCode does.
        result = HashCombiner.combine(result, (raw.timestamp xor (raw.timestamp ushr 32)).toInt())
        result = HashCombiner.combine(result, raw.stormDistance)
        result = HashCombiner.combineNullable(result, raw.clouds.hashCode())
        result = HashCombiner.combineNullable(result, raw.pressure.hashCode())
        result = HashCombiner.combineNullable(result, raw.wind.hashCode())
        result = HashCombiner.combineNullable(result, raw.windGust.hashCode())
        result = HashCombiner.combineNullable(result, raw.humidity.hashCode())
        result = HashCombiner.combineNullable(result, raw.precipIntensity.hashCode())
        result = HashCombiner.combineNullable(result, raw.precipProbability.hashCode())
        result = HashCombiner.combineNullable(result, raw.temp.hashCode())
        result = HashCombiner.combineNullable(result, raw.tempMin.hashCode())
        result = HashCombiner.combineNullable(result, raw.tempMax.hashCode())
        result = HashCombiner.combineNullable(result, raw.apparentTemperature.hashCode())
        result = HashCombiner.combineNullable(result, raw.dewPoint.hashCode())
        result = HashCombiner.combineNullable(result, raw.snowCover.hashCode())
        result = HashCombiner.combineNullable(result, raw.locLon.hashCode())
        result = HashCombiner.combineNullable(result, raw.locLat.hashCode())
        result = HashCombiner.combine(result, raw.windBearing)
        result = HashCombiner.combine(result, raw.uvIndex)
        // 1231 and 1237 are the values java.lang.Boolean.hashCode returns for true and false.
        result = HashCombiner.combine(result, if (raw.isUsingStation) 1231 else 1237)
        result = HashCombiner.combineNullable(result, raw.providers?.hashCode())
        // Hashes the time zone's wrapped value, while equalsRaw compares the timeZone objects
        // themselves with ==.
        result = HashCombiner.combineNullable(result, raw.timeZone?.wrapped?.hashCode())

        return result
    }

    fun isFresh(raw: WeatherRaw): Boolean {
        // The absolute difference also counts timestamps in the future as fresh. Example: a record
        // stamped 30 minutes ahead differs by 1,800,000 ms, which is under 3,600,000, so it
        // returns true.
        return (System.currentTimeMillis() - raw.timestamp).absoluteValue < TimeUnit.HOURS.toMillis(1)
    }

    fun isInvalid(raw: WeatherRaw): Boolean {
        // Any single condition is enough. Missing clouds or wind do not make a record invalid
        // here; addInvalidReasons reports those instead.
        return raw.condition === WeatherCondition.INVALID ||
                raw.timeZone == null ||
                raw.timestamp <= 0 ||
                WeatherFormatUtils.isMissing(raw.locLon) ||
                WeatherFormatUtils.isMissing(raw.locLat) ||
                WeatherFormatUtils.isMissing(raw.temp)
    }

    fun isSameDayAs(raw: WeatherRaw, o: WeatherRaw): Boolean {
        // Checks o against raw's timestamp, read in raw's own time zone, using a new calendar on
        // each call.
        return isSameDay(o, raw.timestamp, raw.timeZone, GregorianCalendar())
    }

    /**
     * Double fields are checked for missing values, and windBearing and uvIndex for negative
     * values. Returns true only if at least one reported field is not in ignoredReasons. Example:
     * humidity missing but ignored, and windBearing -1 not ignored, adds both reasons and returns
     * true.
     */
    fun collectFlaggedReasons(raw: WeatherRaw, set: HashSet<FillingReason>, ignoredReasons: Set<String>): Boolean {
        var hasFlagged: Boolean
        // Every check runs, so all reasons are collected even after the first flagged one
        var returnFlag = false
        // The non-short-circuit `or` makes addReason run even when returnFlag is already true.
        hasFlagged = addReason(raw, set, ignoredReasons, "pressure", raw.pressure, true) or returnFlag; returnFlag = hasFlagged
        hasFlagged = addReason(raw, set, ignoredReasons, "humidity", raw.humidity, true) or returnFlag; returnFlag = hasFlagged
        hasFlagged = addReason(raw, set, ignoredReasons, "precipProbability", raw.precipProbability, true) or returnFlag; returnFlag = hasFlagged
        hasFlagged = addReason(raw, set, ignoredReasons, "precipIntensity", raw.precipIntensity, true) or returnFlag; returnFlag = hasFlagged
        hasFlagged = addReason(raw, set, ignoredReasons, "wind", raw.wind, true) or returnFlag; returnFlag = hasFlagged
        hasFlagged = addReason(raw, set, ignoredReasons, "tempMin", raw.tempMin, true) or returnFlag; returnFlag = hasFlagged
        hasFlagged = addReason(raw, set, ignoredReasons, "tempMax", raw.tempMax, true) or returnFlag; returnFlag = hasFlagged
        hasFlagged = addReason(raw, set, ignoredReasons, "windGust", raw.windGust, true) or returnFlag; returnFlag = hasFlagged
        hasFlagged = addReason(raw, set, ignoredReasons, "apparentTemperature", raw.apparentTemperature, true) or returnFlag; returnFlag = hasFlagged
        hasFlagged = addReason(raw, set, ignoredReasons, "dewPoint", raw.dewPoint, true) or returnFlag; returnFlag = hasFlagged
        hasFlagged = addReason(raw, set, ignoredReasons, "windBearing", raw.windBearing, false) or returnFlag; returnFlag = hasFlagged
        return addReason(raw, set, ignoredReasons, "uvIndex", raw.uvIndex, false) or returnFlag
    }

    /**
     * The error is reported when ttsProvider is absent or its invoke() returns null, and nothing
     * is spoken in either case. Any non-null result is cast to TtsWrapper, so a result of another
     * type throws ClassCastException.
     */
    fun speakWeather(p: CardTtsHost) {
        (p.ttsProvider?.invoke() ?: run {
            reportException(false, IllegalStateException("TTS provider not supplied!"))
            null
        })?.apply {
            (this as TtsWrapper).let { p.getTtsEngine().readAloud(it.ttsHelper, it.tag) }
        }
    }

    /**
     * Builds a debug string; the timestamp is formatted in the record's own time zone, and fields
     * appear in a different order than in equalsRaw or writeTo.
     */
    fun describe(raw: WeatherRaw): String {
        val builder = ToStringBuilder("WeatherRaw", 32)
        builder.add(AppUtils.formatDateTimeWithZone(raw.timestamp, raw.timeZone), "timestampMillis")
        builder.add(raw.timeZone, "timeZone")
        builder.add(raw.providers, "providers")
        builder.add(AppUtils2.formatLocalized(0, 1, raw.temp), "temp")
        builder.add(AppUtils2.formatLocalized(0, 1, raw.tempMin), "tempMin")
        builder.add(AppUtils2.formatLocalized(0, 1, raw.tempMax), "tempMax")
        builder.add(raw.stormDistance, "stormDistance")
        builder.add(AppUtils2.formatLocalized(0, 3, raw.clouds), "clouds")
        builder.add(AppUtils2.formatLocalized(0, 1, raw.pressure), "pressure")
        builder.add(AppUtils2.formatLocalized(0, 1, raw.wind), "wind")
        builder.add(AppUtils2.formatLocalized(0, 3, raw.humidity), "humidity")
        builder.add(AppUtils2.formatLocalized(0, 1, raw.precipIntensity), "precipIntensity")
        builder.add(AppUtils2.formatLocalized(0, 3, raw.precipProbability), "precipProbability")
        builder.add(AppUtils2.formatLocalized(0, 1, raw.apparentTemperature), "apparentTemperature")
        builder.add(AppUtils2.formatLocalized(0, 1, raw.dewPoint), "dewPoint")
        builder.add(AppUtils2.formatLocalized(0, 1, raw.locLon), "locLon")
        builder.add(AppUtils2.formatLocalized(0, 1, raw.locLat), "locLat")
        builder.add(raw.condition, "condition")
        builder.add(raw.windBearing, "windBearing")
        builder.add(raw.uvIndex, "uvIndex")
        builder.add(AppUtils2.formatLocalized(0, 1, raw.windGust), "windGust")
        builder.add(raw.isUsingStation, "usingStation")
        builder.add(AppUtils2.formatLocalized(0, 1, raw.snowCover), "snowCover")
        return builder.toString()
    }

    /**
     * Integer fields are widened to long. A null condition or timeType is written as an explicit
     * null value instead of being left out, and the time zone is stored only by its id.
     */
    fun writeTo(raw: WeatherRaw, e: LsonObject) {
        raw.run {
            e.putProviders(providers)
            e.putLong("stormDistance", stormDistance.toLong())
            e.putLong("timestampMillis", timestamp)
            e.putDouble("clouds", clouds)
            e.putDouble("pressure", pressure)
            e.putDouble("wind", wind)
            e.putDouble("humidity", humidity)
            e.putDouble("precipIntensity", precipIntensity)
            e.putDouble("precipProbability", precipProbability)
            e.putDouble("temp", temp)
            e.putDouble("tempMin", tempMin)
            e.putDouble("tempMax", tempMax)
            e.putDouble("apparentTemperature", apparentTemperature)
            e.putDouble("dewPoint", dewPoint)
            e.putDouble("locLon", locLon)
            e.putDouble("locLat", locLat)
            condition.let {
                if (it == null) e.putValue(null, "condition") else e.putObject("condition", LsonEnumValue(it))
            }
            e.putValue(timeZone?.id, "timeZone")
            e.putLong("windBearing", windBearing.toLong())
            e.putLong("uvIndex", uvIndex.toLong())
            e.putDouble("windGust", windGust)
            e.putBoolean("usingStation", isUsingStation)
            e.putDouble("snowCover", snowCover)
            timeType.let {
                if (it == null) e.putValue(null, "timeType") else e.putObject("timeType", LsonEnumValue(it))
            }
        }
    }

    /**
     * Writes the query as three flat keys: current, hours and days.
     */
    fun writeQuery(query: QueryOptions, e: LsonObject) {
        e.putBoolean("current", query.isCurrent())
        e.putLong("hours", query.hours.toLong())
        e.putLong("days", query.days.toLong())
    }

    /**
     * The write order is the wire format, so any reader must consume the same types in the same
     * order. Enums are written as ordinals, so parcels depend on the enum declaration order.
     */
    fun writeToParcel(raw: WeatherRaw, dest: Parcel, flags: Int) {
        // Providers are written as a count followed by one ordinal per entry, which lets a reader
        // know how many ints to read.
        raw.providers.let { providers ->
            dest.writeInt(providers.size)
            for (p in providers) {
                dest.writeInt(p.ordinal)
            }
        }
        dest.writeInt(raw.stormDistance)
        dest.writeInt(raw.windBearing)
        dest.writeInt(raw.uvIndex)
        dest.writeLong(raw.timestamp)
        dest.writeDouble(raw.clouds)
        dest.writeDouble(raw.pressure)
        dest.writeDouble(raw.wind)
        dest.writeDouble(raw.humidity)
        dest.writeDouble(raw.precipIntensity)
        dest.writeDouble(raw.precipProbability)
        dest.writeDouble(raw.temp)
        dest.writeDouble(raw.tempMin)
        dest.writeDouble(raw.tempMax)
        dest.writeDouble(raw.apparentTemperature)
        dest.writeDouble(raw.dewPoint)
        dest.writeDouble(raw.locLon)
        dest.writeDouble(raw.locLat)
        dest.writeDouble(raw.windGust)
        dest.writeDouble(raw.snowCover)
        dest.writeInt(if (raw.isUsingStation) 1 else 0)
        // -1 marks a missing enum value
        dest.writeInt(raw.condition?.ordinal ?: -1)
        dest.writeInt(raw.timeType?.ordinal ?: -1)
        dest.writeInt(raw.provider?.ordinal ?: -1)
        // writeTypedObject writes a presence marker before the object, so a null timeZone is
        // handled.
        dest.writeTypedObject(raw.timeZone, flags)
    }

    /**
     * z picks which missing-value test applies. A reported reason is added even when s is ignored,
     * with the ignore flag set, but only a reported reason that is not ignored returns true.
     * Example: "uvIndex" with -1, z false, not ignored, adds a reason and returns true.
     */
    fun addReason(raw: WeatherRaw, set: HashSet<FillingReason>, ignored: Set<String>, s: String, number: Number, z: Boolean): Boolean {
        // Doubles are reported when missing, ints when negative
        val shouldReport = if (z) WeatherFormatUtils.isMissing(number.toDouble()) else number.toInt() < 0
        if (shouldReport) {
            val ignore = ignored.contains(s)
            set.add(FillingReason(s, raw.timeType, null, ignore))
            return !ignore
        }
        return false
    }

    /**
     * Returns an iterator over array; owner is not consulted.
     */
    fun createIterator(owner: Array<Any?>, array: Array<Any?>): Iterator<Any?> {
        return array.iterator()
    }

    /**
     * Mutates builder and returns its whole contents. A null s is appended as the text "null" by
     * StringBuilder.append.
     */
    fun buildWithInt(builder: StringBuilder, i: Int, s: String?): String {
        builder.append(i)
        builder.append(s)
        return builder.toString()
    }

    /**
     * Same as buildWithInt but for a long; builder keeps the appended text after the call.
     */
    fun buildWithLong(builder: StringBuilder, l: Long, s: String?): String {
        builder.append(l)
        builder.append(s)
        return builder.toString()
    }

    /**
     * Always throws, whatever o is.
     */
    fun throwClassCast(o: Any?) {
        throw ClassCastException()
    }

    /**
     * Forwards the name and value to the logger's logLabel unchanged.
     */
    fun logEvent(logger: AnalyticsLogger, name: String, value: String) {
        logger.logLabel(name, value)
    }

    /**
     * Maps 1 through 9 to anchor names; 0 and any other value throw NullPointerException. Example:
     * anchorTypeName(4) returns "RIGHT".
     */
    fun anchorTypeName(i: Int): String = when (i) {
        1 -> "NONE"
        2 -> "LEFT"
        3 -> "TOP"
        4 -> "RIGHT"
        5 -> "BOTTOM"
        6 -> "BASELINE"
        7 -> "CENTER"
        8 -> "CENTER_X"
        9 -> "CENTER_Y"
        else -> throw NullPointerException()
    }

    /**
     * Stores the map as a JSON array of {"key","val"} objects under "map", so keys that are not
     * strings can still be written. The array order follows the map's iteration order.
     */
    fun writeMap(e: LsonObject, map: Map<out LsonSerializable?, LsonSerializable?>) {
        val array = JSONArray()
        for ((key, value) in map) {
            val entry = JSONObject()
            // A null key or value still produces its entry, as JSON null.
            entry.put("key", key?.toJson() ?: JSONObject.NULL)
            entry.put("val", value?.toJson() ?: JSONObject.NULL)
            array.put(entry)
        }
        e.putValue(array, "map")
    }

    /**
     * Each timestamp after the first is printed as "as preceding" when it equals the one before
     * it. The daily value is compared with the hourly one, not with the current one. Example: all
     * three equal to T prints T once, then "as preceding" twice.
     */
    fun describeSource(b: WeatherRawBundle): String {
        val builder = ToStringBuilder(b.providerId, 16)
        val current = b.sunriseTime
        val zone = b.timeZone
        builder.add(AppUtils.formatDateTimeWithZone(current, zone), "currentTimestamp")
        val hourly = b.sunsetTime
        if (hourly == current) {
            builder.add("as preceding", "hourlyTimestamp")
        } else {
            builder.add(AppUtils.formatDateTimeWithZone(hourly, zone), "hourlyTimestamp")
        }
        val daily = b.currentTime
        if (daily == hourly) {
            builder.add("as preceding", "dailyTimestamp")
        } else {
            builder.add(AppUtils.formatDateTimeWithZone(daily, zone), "dailyTimestamp")
        }
        builder.add(b.location, "location")
        builder.add(b.alerts, "providers")
        builder.add(b.rawWeather, "current")
        builder.add(b.dailyForecasts, "daily")
        builder.add(b.hourlyForecasts, "hourly")
        builder.add(zone, "timeZone")
        // Lets the bundle add its own entries to the builder before the string is produced.
        b.addListener(builder)
        return builder.toString()
    }
}
