/*
 * Holds weather data that can be built up and changed. It starts from one provider and a location,
 * from an LSON object, or as a copy of any WeatherRawBundle, and mergeFrom then folds in further
 * bundles. writeTo and the LsonObject constructor use the same keys, so the two must change
 * together. The read-only views hand out the live fields and lists, and units is recomputed on
 * every access because the contents change.
 */
package app.weather.bundle

import app.util4.IntPair
import org.json.JSONObject

import java.util.Optional
import java.util.function.Supplier

import kotlin.math.max
import kotlin.math.min

import app.cache.EnumList
import hashing.HashCombiner
import app.core.ToStringBuilder
import app.futures.support.FutureUtils
import app.lson.LsonObject
import app.lson.LsonSerializable
import app.weather.bundle.WeatherDataUtils.copyToMutable
import app.weather.forecast.FillingQuery
import app.weather.forecast.WeatherProvider
import pl.bralavia.commons.ImmutableTimeZone
import pl.bralavia.funnyweather.llocation.LLocation
import pl.bralavia.funnyweather.weatherdata.MutableWeatherRaw
import pl.bralavia.funnyweather.weatherdata.WeatherRaw
import weather.codec.WeatherRawUtils

class MutableWeatherRawBundle : LsonSerializable, WeatherRawBundle {
    /**
     * Compared in equals, hashed, and shown under the name dayToHourIndexMapping, but neither
     * written by writeTo nor read by the LSON constructor.
     */
    val dayToHourIndex: HashMap<Int, IntPair> = HashMap<Int, IntPair>(8)
    override val providerId: String = "MutableWeatherRawBundle"
    /**
     * Holds the provider set: the first constructor seeds it with one entry, and mergeFrom adds
     * the other bundle's entries.
     */
    override val alerts: EnumList<WeatherProvider>
    override var currentTime: Long = 0L
    var current: MutableWeatherRaw? = null
    var daily: MutableList<MutableWeatherRaw> = ArrayList<MutableWeatherRaw>(0)
    var hourly: MutableList<MutableWeatherRaw> = ArrayList<MutableWeatherRaw>(0)
    override val location: LLocation?
    override var sunsetTime: Long = 0L
    var timezone: ImmutableTimeZone? = null
    override fun getVersion(): Long = 2L

    constructor(provider: WeatherProvider, location: LLocation) : super() {
        this.alerts = EnumList<WeatherProvider>(WeatherProvider::class.java).apply {
            add(provider)
        }
        this.location = location
    }

    constructor(obj: LsonObject) : super() {
        // A null result from getProviders falls back to an empty list.
        this.alerts = obj.getProviders(Supplier { EnumList(WeatherProvider::class.java) }) as EnumList<WeatherProvider>?
            ?: EnumList(WeatherProvider::class.java)

        val json = obj.json as JSONObject
        // getLong throws a JSONException when the key is missing or not a number, so both
        // timestamps are required. The key hourly_timestamp fills sunsetTime and daily_timestamp
        // fills currentTime, mirroring writeTo.
        sunsetTime = json.getLong("hourly_timestamp")
        currentTime = json.getLong("daily_timestamp")
        current = obj.getObject("current", ConstructorReference.mutableRawDeserializer) as MutableWeatherRaw?
        // Elements that are not JSON objects are kept as null entries
        daily = LsonObject.optJsonArray(json.opt("daily"), "daily")?.let { arr ->
            Array(arr.length()) { i ->
                LsonObject.optJsonObject(arr.get(i), null)?.let { item ->
                    MutableWeatherRaw(LsonObject(item))
                }
            }.toMutableList() as MutableList<MutableWeatherRaw>
        } ?: ArrayList()

        // When optJsonArray yields null, the list starts empty.
        hourly = LsonObject.optJsonArray(json.opt("hourly"), "hourly")?.let { arr ->
            Array(arr.length()) { i ->
                LsonObject.optJsonObject(arr.get(i), null)?.let { item ->
                    MutableWeatherRaw(LsonObject(item))
                }
            }.toMutableList() as MutableList<MutableWeatherRaw>
        } ?: ArrayList()

        // An absent key, a null string, or an id that fails to resolve all leave timezone null. A
        // valid id goes through BundleTransform kind 0 and is stored in canonical form.
        timezone = if (!json.has("timezone")) {
            Optional.empty<String>()
        } else {
            Optional.ofNullable(obj.getStringOrNull("timezone"))
        }.map(FunctionWrapper(0, BundleTransform(0))).orElse(null) as ImmutableTimeZone?

        location = if (!json.has("location")) {
            Optional.empty<LLocation>()
        } else {
            Optional.ofNullable<LLocation>(obj.getObject("location", ConstructorReference.locationDeserializer) as LLocation?)
        }.orElse(null)
    }

    constructor(from: WeatherRawBundle) : super() {
        // Either branch gives a new EnumList owned by this bundle, so later mergeFrom additions
        // leave from.alerts unchanged.
        alerts = if (from.alerts.isEmpty()) {
            EnumList(WeatherProvider::class.java)
        } else {
            EnumList<WeatherProvider>(WeatherProvider::class.java).apply {
                addAll(from.alerts)
            }
        }
        // The current raw is rebuilt through MutableWeatherRaw's constructor; a null one stays
        // null.
        current = from.rawWeather?.let { MutableWeatherRaw(it) }
        daily = from.dailyForecasts.copyToMutable()
        hourly = from.hourlyForecasts.copyToMutable()
        // Location and zone are the same references as in from.
        location = from.location
        sunsetTime = from.sunsetTime
        currentTime = from.currentTime
        timezone = from.timeZone
    }

    override val refreshTime: Long
        get() = min(sunsetTime, currentTime)

    override val timeZone: ImmutableTimeZone?
        get() = timezone

    override val rawWeather: WeatherRaw?
        get() = current

    /**
     * Returns the live list rather than a copy, so callers see later merges.
     */
    override val hourlyForecasts: List<WeatherRaw>
        get() = hourly

    override val dailyForecasts: List<WeatherRaw>
        get() = daily

    override val sunriseTime: Long
        get() {
            return WeatherRawUtils.currentTimestamp(this)
        }

    /**
     * Adds the other bundle's providers and keeps the later value of each time: sunsetTime 500
     * merged with 700 becomes 700. location and timezone are left untouched.
     */
    fun mergeFrom(other: WeatherRawBundle) {
        alerts.addAll(other.alerts)
        sunsetTime = max(sunsetTime, other.sunsetTime)
        currentTime = max(currentTime, other.currentTime)

        // The local val is needed because current is a var and cannot be smart-cast. An existing
        // current raw absorbs the other raw with the flag set to true; otherwise the other raw's
        // mutable form is taken.
        val curr = current
        if (curr != null) {
            other.rawWeather?.let { curr.mergeFrom(it, true) }
        } else {
            current = other.rawWeather?.mutable
        }

        // Both lists are completed from the other bundle's lists by fillMissing, each with its own
        // TimeType.
        WeatherDataUtils.fillMissing(daily, other.dailyForecasts, TimeType.DAILY)
        WeatherDataUtils.fillMissing(hourly, other.hourlyForecasts, TimeType.HOURLY)
    }

    /** A read-only copy: every raw is copied into its immutable form. */
    fun toImmutable(): ImmutableWeatherRawBundle = ImmutableWeatherRawBundle(
        ArrayList(alerts),
        current?.toImmutable(),
        daily.map { it.toImmutable() },
        hourly.map { it.toImmutable() },
        location,
        sunsetTime,
        currentTime,
        timezone,
    )

    /**
     * Calls normalize on the current raw, when there is one, and on every daily and hourly raw.
     */
    fun releaseRaws() {
        current?.normalize()
        daily.forEach { it.normalize() }
        hourly.forEach { it.normalize() }
    }

    override fun toJson(): JSONObject {
        return FutureUtils.toJson(this)
    }

    override fun addListener(builder: ToStringBuilder) {
        builder.add(dayToHourIndex, "dayToHourIndexMapping")
    }

    override fun equals(obj: Any?): Boolean {
        val isEqual = when {
            this === obj -> true
            // Only another MutableWeatherRawBundle can be equal, so an ImmutableWeatherRawBundle
            // holding the same data never is.
            obj !is MutableWeatherRawBundle -> false
            else -> {
                val other = obj as? MutableWeatherRawBundle ?: return false
                this.sunriseTime == other.sunriseTime &&
                        this.sunsetTime == other.sunsetTime &&
                        this.currentTime == other.currentTime &&
                        this.alerts == other.alerts &&
                        this.location == other.location &&
                        this.timezone == other.timezone &&
                        this.current == other.current &&
                        this.daily == other.daily &&
                        this.hourly == other.hourly &&
                        this.dayToHourIndex == other.dayToHourIndex
            }
        }
        return isEqual
    }

    override fun hashCode(): Int {
        val hash = 17
        // Covers the same ten members that equals compares, so a member added to one must be added
        // to the other. The zone is hashed by its stringId and the current raw by hashCodeRaw.
        val hashWithTimestamp = HashCombiner.combine(hash, sunriseTime.hashCode())
        val hashWithSunset = HashCombiner.combine(hashWithTimestamp, sunsetTime.hashCode())
        val hashWithCurrentTime = HashCombiner.combine(hashWithSunset, currentTime.hashCode())

        val hashWithCurrent = HashCombiner.addToHash(hashWithCurrentTime, current?.let { WeatherRawUtils.hashCodeRaw(it) })
        val hashWithDaily = HashCombiner.addToHash(hashWithCurrent, daily.hashCode())
        val hashWithHourly = HashCombiner.addToHash(hashWithDaily, hourly.hashCode())
        val hashWithAlerts = HashCombiner.addToHash(hashWithHourly, alerts.hashCode())
        val hashWithLocation = HashCombiner.addToHash(hashWithAlerts, location?.hashCode())
        val hashWithTimezone = HashCombiner.addToHash(hashWithLocation, timezone?.let { it.stringId.hashCode() })

        return HashCombiner.addToHash(hashWithTimezone, dayToHourIndex.hashCode())
    }

    override fun writeTo(writer: LsonObject) {
        writer.putProviders(alerts)
        // The argument order differs between calls: putLong takes the key first and putValue takes
        // it last. The zone is stored by its id and resolved again when read.
        writer.putLong("hourly_timestamp", sunsetTime)
        writer.putLong("daily_timestamp", currentTime)
        writer.putObject("location", location)
        writer.putValue(timezone?.id, "timezone")
        writer.putObject("current", current)
        // Both lists are written as LsonSerializable arrays under the keys the constructor reads.
        writer.putObjectArray("daily", daily.toTypedArray<LsonSerializable>())
        writer.putObjectArray("hourly", hourly.toTypedArray<LsonSerializable>())
    }

    override fun toString(): String {
        return WeatherRawUtils.describeSource(this)
    }

    override val expiryTime: Long
        get() = min(sunriseTime, min(sunsetTime, currentTime))

    /**
     * Recomputed on each access, whereas the immutable bundle keeps the value from construction.
     */
    override val units: FillingQuery
        get() {
            return WeatherRawUtils.countSummary(this)
        }
}
