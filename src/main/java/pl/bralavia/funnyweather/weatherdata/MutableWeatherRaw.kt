/*
 * Holds one weather reading in mutable fields. NaN, -1, INVALID or null mark values that are not
 * yet known. A reading is built from a provider and time type, from another WeatherRaw, from an
 * LSON object or from a Parcel. mergeFrom fills unknown fields from a second reading, and
 * normalize then reconciles related fields and puts provider at the head of providers. Validity
 * checks, equality, hashing, text and LSON/Parcel writing are handed to WeatherRawUtils.
 */
package pl.bralavia.funnyweather.weatherdata

import android.os.Parcel
import app.cache.EnumList
import app.futures.support.FutureUtils
import app.lson.LsonObject
import app.weather.bundle.ConditionGroup
import app.weather.bundle.FillingReason
import app.weather.bundle.RawFieldSupplier
import app.weather.bundle.TimeType
import app.weather.bundle.WeatherCondition
import app.weather.bundle.WeatherRawCreator
import app.weather.forecast.WeatherProvider
import app.astro.IconResolver
import java.util.HashSet
import kotlin.jvm.JvmField
import kotlin.math.max
import kotlin.math.min
import weather.format.isNegligible
import weather.format.isSet
import weather.format.isUnset
import org.json.JSONException
import org.json.JSONObject
import app.weather.readEnum
import app.weather.readEnumList
import pl.bralavia.commons.ImmutableTimeZone
import pl.bralavia.funnyweather.LocaleHelper
import app.time.TimeZones
import weather.codec.WeatherRawUtils

class MutableWeatherRaw : WeatherRaw {

    /**
     * Both reason checks pass the caller's out set to WeatherRawUtils, which may add reasons to
     * it, and return that utility's Boolean unchanged.
     */
    override fun isSimilarTo(
        out: HashSet<FillingReason>,
        keys: Set<String>
    ): Boolean = WeatherRawUtils.collectFlaggedReasons(this, out, keys)

    override fun hasProvidersIn(
        out: HashSet<FillingReason>
    ): Boolean = WeatherRawUtils.addInvalidReasons(this, out)

    /**
     * Returns the constant 1, the same number passed to WeatherRawCreator for CREATOR below.
     */
    override fun getVersion(): Long = 1

    /**
     * mergeFrom returns at once when the source reports this as true.
     */
    override val isEmptyData: Boolean get() = WeatherRawUtils.isInvalid(this)

    /**
     * Copies every field of wr, which is how copy() builds an independent instance. The timestamp
     * still passes through its setter. Providers are appended to this object's own empty list.
     */
    constructor(wr: WeatherRaw) {
        this.providers.addAll(wr.providers)
        this.stormDistance = wr.stormDistance
        this.timestamp = wr.timestamp
        this.clouds = wr.clouds
        this.pressure = wr.pressure
        this.wind = wr.wind
        this.humidity = wr.humidity
        this.precipIntensity = wr.precipIntensity
        this.precipProbability = wr.precipProbability
        this.temp = wr.temp
        this.tempMin = wr.tempMin
        this.tempMax = wr.tempMax
        this.apparentTemperature = wr.apparentTemperature
        this.dewPoint = wr.dewPoint
        this.locLon = wr.locLon
        this.locLat = wr.locLat
        this.condition = wr.condition
        this.timeZone = wr.timeZone
        this.windBearing = wr.windBearing
        this.uvIndex = wr.uvIndex
        this.windGust = wr.windGust
        this.isUsingStation = wr.isUsingStation
        this.snowCover = wr.snowCover
        this.timeType = wr.timeType
        this.provider = wr.provider
    }

    /**
     * Starts providers with the given provider, so the list is not empty when normalize later
     * rewrites its first entry.
     */
    constructor(provider: WeatherProvider, timeType: TimeType?) {
        this.provider = provider
        this.providers.add(provider)
        this.timeType = timeType
    }

    /**
     * Orders readings by timestamp alone, so two readings at the same instant compare as 0 even
     * when equals says they differ.
     */
    override fun compareTo(other: WeatherRaw): Int = this.timestamp.compareTo(other.timestamp)

    /**
     * Fills the fields that are still unset with the values of [other],
     * adds its providers and recomputes the day variant of the condition.
     */
    fun mergeFrom(other: WeatherRaw, forced: Boolean) {

        // An empty source contributes nothing, not even its providers.
        if (other.isEmptyData) return

        // Without forced, readings that WeatherRawUtils does not count as the same day are not
        // combined.
        if(!forced && !WeatherRawUtils.isSameDayAs(this, other))
            return

        // Int fields use negative values as unset, so only a negative storm distance is replaced.
        if(stormDistance < 0) stormDistance = other.stormDistance

        if(timeZone == null) timeZone = other.timeZone

        if(locLat.isUnset()) locLat = other.locLat
        if(locLon.isUnset()) locLon = other.locLon
        if(clouds.isUnset()) clouds = other.clouds
        if(pressure.isUnset()) pressure = other.pressure
        if(wind.isUnset()) wind = other.wind
        if(humidity.isUnset()) humidity = other.humidity
        if(precipIntensity.isUnset()) precipIntensity = other.precipIntensity
        if(precipProbability.isUnset()) precipProbability = other.precipProbability

        if(temp.isUnset()) temp = other.temp
        if(tempMin.isUnset()) tempMin = other.tempMin
        if(tempMax.isUnset()) tempMax = other.tempMax
        if(apparentTemperature.isUnset()) apparentTemperature = other.apparentTemperature
        if(dewPoint.isUnset()) dewPoint = other.dewPoint

        // INVALID is the unset marker for condition, so any source condition, including INVALID,
        // replaces it.
        if(condition == WeatherCondition.INVALID) condition = other.condition

        if(windBearing < 0) windBearing = other.windBearing
        if(uvIndex < 0) uvIndex = other.uvIndex

        if(windGust.isUnset()) windGust = other.windGust
        if(snowCover.isUnset()) snowCover = other.snowCover

        // This runs after every merge that gets this far, even when condition did not change. The
        // day or night variant comes from whether LocaleHelper.isWithinTwoDays accepts the
        // reference time against the range that IconResolver gives for this location, time zone
        // and timestamp. A forced merge uses the wall clock as that reference instead of the
        // reading's own time.
        val con = condition
        val todayRange = IconResolver.UI.resolve(this.locLat,this.locLon,timeZone,this.timestamp)
        val today = if(forced) System.currentTimeMillis() else this.timestamp
        val nearToday = LocaleHelper.isWithinTwoDays(todayRange.start, todayRange.end, today)
        this.condition = con.withDaytime(nearToday)

        // Providers are added last, after all field values have been taken.
        providers.addAll(other.providers)
    }

    /**
     * -1 is the unset value that mergeFrom detects with a < 0 test.
     */
    override var stormDistance: Int = -1
    override var windBearing: Int = -1
    override var uvIndex: Int = -1

    /**
     * Zero and negative values are kept as given, as is anything from 10^12 up. For example,
     * 1700000000 becomes 1700000000000, and 1700000000000 stays as it is.
     */
    override var timestamp: Long = 0L
        set(value) {
            // values given in seconds are stored as milliseconds
            field = if(value in 1..999999999999) value*1000 else value
        }

    override val providers: EnumList<WeatherProvider> = EnumList(WeatherProvider::class.java)
    override fun toJson(): JSONObject = FutureUtils.toJson(this)

    /**
     * Double fields start as NaN and keep it until a constructor, mergeFrom or normalize assigns a
     * value.
     */
    override var clouds: Double = Double.NaN
    override var pressure: Double = Double.NaN
    override var wind: Double = Double.NaN
    override var humidity: Double = Double.NaN
    override var precipIntensity: Double = Double.NaN
    override var precipProbability: Double = Double.NaN

    override var temp: Double = Double.NaN
    override var tempMin: Double = Double.NaN
    override var tempMax: Double = Double.NaN

    override var apparentTemperature: Double = Double.NaN
    override var dewPoint: Double = Double.NaN

    override var locLon: Double = Double.NaN
    override var locLat: Double = Double.NaN
    override var condition: WeatherCondition = WeatherCondition.INVALID
    override var windGust: Double = Double.NaN
    override var snowCover: Double = Double.NaN


    /**
     * Has no initializer, so each of the four constructors must assign it. A null time type is
     * allowed.
     */
    override val timeType: TimeType?
    override var timeZone: ImmutableTimeZone? = null
    /**
     * DEFAULT only lasts until a constructor assigns the real provider.
     */
    override var provider: WeatherProvider = WeatherProvider.DEFAULT

    override var isUsingStation: Boolean = false

    override fun writeTo(lson: LsonObject) = WeatherRawUtils.writeTo(this, lson)
    override fun describeContents(): Int = 0
    override fun writeToParcel(dest: Parcel, flags: Int)
        = WeatherRawUtils.writeToParcel(this, dest, flags)

    /**
     * Throws JSONException when no providers are found. The condition must be present, while
     * timeType and timeZone may be missing. provider becomes the first entry of providers.
     */
    constructor(lson: LsonObject) {
        lson.getProviders(RawFieldSupplier(this))
        if(providers.isEmpty()) throw JSONException("No providers in serialized weather")
        this.stormDistance = lson.getInt("stormDistance")

        val json = lson.json

        // Read from the underlying JSONObject, not through lson, and still passed through the
        // seconds-to-milliseconds setter.
        this.timestamp = json.getLong("timestampMillis")

        this.clouds = lson.getDouble("clouds")
        this.pressure = lson.getDouble("pressure")
        this.wind = lson.getDouble("wind")
        this.humidity = lson.getDouble("humidity")
        this.precipIntensity = lson.getDouble("precipIntensity")
        this.precipProbability = lson.getDouble("precipProbability")

        this.temp = lson.getDouble("temp")
        this.tempMin = lson.getDouble("tempMin")
        this.tempMax = lson.getDouble("tempMax")
        this.apparentTemperature = lson.getDouble("apparentTemperature")
        this.dewPoint = lson.getDouble("dewPoint")

        this.locLon = lson.getDouble("locLon")
        this.locLat = lson.getDouble("locLat")
        val cond = lson.getEnum(WeatherCondition::class.java,"condition")
        LsonObject.checkPresent(cond, "condition")

        this.condition = cond

        this.windBearing = lson.getInt("windBearing")
        this.uvIndex = lson.getInt("uvIndex")

        this.windGust = lson.getDouble("windGust")

        // JSONObject.getBoolean throws JSONException when the key is missing or not a boolean.
        this.isUsingStation = json.getBoolean("usingStation")

        this.snowCover = lson.getDouble("snowCover")

        this.timeType = lson.getEnum(TimeType::class.java, "timeType")
        this.timeZone = lson.getStringOrNull("timeZone")?.let { TimeZones.forId(it) }

        // The first provider is taken as the main one, matching the index-0 position that
        // normalize gives provider.
        this.provider = providers.first()
    }

    /**
     * Returns this same object, while copy() builds a new one.
     */
    override val mutable: MutableWeatherRaw get() = self
    override fun toImmutable(): ImmutableWeatherRaw = ImmutableWeatherRaw(this)
    override fun copy(): MutableWeatherRaw = MutableWeatherRaw(this)
    override fun equals(other: Any?): Boolean = WeatherRawUtils.equalsRaw(this, other)
    override fun hashCode(): Int = WeatherRawUtils.hashCodeRaw(this)
    override fun toString(): String = WeatherRawUtils.describe(this)

    /**
     * Parcel values carry no names, so this read order must match the order
     * WeatherRawUtils.writeToParcel writes them, field by field. An empty provider list throws
     * IllegalArgumentException.
     */
    constructor(`in`: Parcel) {
        `in`.readEnumList(providers, WeatherProvider.entries)
        require(providers.isNotEmpty()) { "No providers in parcelled weather" }
        this.stormDistance = `in`.readInt()
        this.windBearing = `in`.readInt()
        this.uvIndex = `in`.readInt()
        this.timestamp = `in`.readLong()
        this.clouds = `in`.readDouble()
        this.pressure = `in`.readDouble()
        this.wind = `in`.readDouble()
        this.humidity = `in`.readDouble()
        this.precipIntensity = `in`.readDouble()
        this.precipProbability = `in`.readDouble()
        this.temp = `in`.readDouble()
        this.tempMin = `in`.readDouble()
        this.tempMax = `in`.readDouble()
        this.apparentTemperature = `in`.readDouble()
        this.dewPoint = `in`.readDouble()
        this.locLon = `in`.readDouble()
        this.locLat = `in`.readDouble()
        this.windGust = `in`.readDouble()
        this.snowCover = `in`.readDouble()
        // The flag travels as an int, and any nonzero value counts as true.
        this.isUsingStation = `in`.readInt() != 0

        this.condition = `in`.readEnum(WeatherCondition.entries)
        // a negative ordinal marks a missing time type
        val timeTypeOrdinal = `in`.readInt()
        // An ordinal at or past the number of TimeType entries throws IndexOutOfBoundsException.
        this.timeType = if (timeTypeOrdinal < 0) null else TimeType.entries[timeTypeOrdinal]
        this.provider = `in`.readEnum(WeatherProvider.entries)
        // Parcel.readTypedObject returns null when null was written, so the time zone can be
        // absent.
        this.timeZone = `in`.readTypedObject(ImmutableTimeZone.CREATOR)
    }

    companion object {
        @JvmField val CREATOR = WeatherRawCreator(1)
    }

    private val self: MutableWeatherRaw = this

    /**
     * Reconciles related fields in place and reorders providers. It is meant to run after the
     * fields have been filled, for example after mergeFrom.
     */
    fun normalize() {

        // A gust is kept only when it is set and not below wind; for example, wind 5 with gust 3
        // clears the gust. When wind is unset, a set gust becomes the wind value.
        if(wind.isSet()) {
            if(windGust < wind || !windGust.isSet())
                windGust = Double.NaN
        } else if(windGust.isSet()){
            wind = windGust
        }

        // Widens the range to include temp; for example, temp 12 with tempMax 10 raises tempMax to
        // 12. If the range is still inverted (temp NaN, min 15, max 10), tempMin is cleared.
        if(tempMax.isNaN() || temp > tempMax) {
            tempMax = temp
        }
        if(tempMin.isNaN() || temp < tempMin) {
            tempMin = temp
        }
        if(tempMin > tempMax) {
            tempMin = Double.NaN
        }

        // A precipitation condition with negligible probability becomes the cloudiness icon when
        // intensity is also negligible, keeping the current day or night variant. Otherwise only
        // the probability is cleared.
        if(condition.isPrecipitation) {
            if(precipProbability.isNegligible()) {
                if (precipIntensity.isNegligible()) {
                    val icon = WeatherCondition.iconForCloudiness(clouds)
                    condition = icon.withDaytime(condition == condition.withDaytime(true))
                } else precipProbability = Double.NaN
            }
            if(precipIntensity.isNegligible()){
                precipIntensity = Double.NaN
            }
        } else {
            // With a dry condition, a probability above 0.05 alongside a negligible intensity
            // clears the intensity. A positive intensity alongside a negligible probability clears
            // the probability.
            if(precipProbability > 0.05 && precipIntensity.isNegligible()) {
                    precipIntensity = Double.NaN
            }
            if(precipIntensity > 0.0 && precipProbability.isNegligible()) {
                precipProbability = Double.NaN
            }

            //keep the probability away from the extremes unless the other fields support them
            if(!condition.isPrecipitation || !precipIntensity.isSet() || clouds < 0.9)
                {
                    precipProbability = min(precipProbability, 0.95)
                }
            if(condition.isPrecipitation || precipIntensity.isSet() || clouds >= 0.9)
                {
                    precipProbability = max(precipProbability, 0.05)
                }
            //likely, measurable precipitation overrides a dry condition
            if(precipProbability.isSet() && precipIntensity.isSet()) {
                // A probability above 0.5 with a set intensity switches a dry condition that is
                // not a kind of POURING to the precipitation icon for that intensity and
                // temperature.
                if (!condition.isKindOf(WeatherCondition.POURING) && precipProbability > 0.5) {
                    condition = if (condition.isPrecipitation)
                        condition
                    else
                        WeatherCondition.precipitationIcon(precipIntensity,temp)
                }
            }
            //wind of 30 km/h (in m/s) or more makes the condition windy
            if(condition != WeatherCondition.WINDY
                && !condition.isKindOf(WeatherCondition.WINDY)
                && wind.isSet() && wind >= 8.333333333333334)
                    condition = WeatherCondition.WINDY

            // Cloud-group conditions are recomputed from the clouds fraction, keeping the day
            // variant when the current condition already equals its daytime form.
            if(condition.group == ConditionGroup.CLOUD) {
                val icon = WeatherCondition.iconForCloudiness(clouds)
                condition = icon.withDaytime(condition == condition.withDaytime(true))
            }
        }

        // Drops whatever entry was first rather than moving it, then inserts provider at index 0.
        providers.apply {
            removeFirst()
            add(0, this@MutableWeatherRaw.provider)
        }
    }
}
