/*
 * Read-only WeatherRaw whose fields are all fixed at construction: the no-arg constructor fills
 * sentinels, one constructor copies any WeatherRaw, and one reads a Parcel. Edits go through copy
 * or mutable, which each return a new MutableWeatherRaw built from this object, while toImmutable
 * returns the same instance. Validity checks, equality, hashing, JSON and parcel writing and
 * toString are delegated to WeatherRawUtils, and ordering uses only the timestamp. CREATOR is a
 * shared WeatherRawCreator cast to this type.
 */
package pl.bralavia.funnyweather.weatherdata

import android.os.Parcel
import android.os.Parcelable
import app.cache.EnumList
import app.futures.support.FutureUtils
import app.lson.LsonObject
import app.util4.AppUtils
import app.weather.bundle.FillingReason
import app.weather.readEnum
import app.weather.readEnumList
import app.weather.bundle.TimeType
import app.weather.bundle.WeatherCondition
import app.weather.bundle.WeatherRawCreator
import app.weather.forecast.WeatherProvider
import java.util.Collections
import org.json.JSONObject
import pl.bralavia.commons.ImmutableTimeZone
import weather.codec.WeatherRawUtils

class ImmutableWeatherRaw : WeatherRaw {
    /**
     * Nullable backing store, though each constructor assigns a non-null list; providers still
     * falls back to an empty list on null.
     */
    private val providersValue: List<WeatherProvider>?
    override val providers: List<WeatherProvider> get() = providersValue ?: emptyList()
    /**
     * Recomputed by WeatherRawUtils.isInvalid on every read rather than cached.
     */
    override val isEmptyData: kotlin.Boolean get() = WeatherRawUtils.isInvalid(this)
    override val stormDistance: Int
    private val timestampValue: Long
    override val timestamp: Long get() = timestampValue
    override val clouds: Double
    override val pressure: Double
    override val wind: Double
    override val humidity: Double
    override val precipIntensity: Double
    override val precipProbability: Double
    override val temp: Double
    override val tempMin: Double
    override val tempMax: Double
    override val apparentTemperature: Double
    override val dewPoint: Double
    override val locLon: Double
    override val locLat: Double
    private val conditionValue: WeatherCondition
    override val condition: WeatherCondition get() = conditionValue
    override val windBearing: Int
    override val uvIndex: Int

    override val windGust: Double
    override val isUsingStation: kotlin.Boolean
    override val snowCover: Double

    override val timeType: TimeType?
    override val provider: WeatherProvider
    override val timeZone: ImmutableTimeZone?
    override fun getVersion(): Long = 1L
    /**
     * Each read builds a fresh MutableWeatherRaw, so changing the result never affects this
     * instance and two reads give two separate objects.
     */
    override val mutable: MutableWeatherRaw
        get() = copy()

    override fun isSimilarTo(aux: HashSet<FillingReason>, reg: Set<String>): Boolean {
        return WeatherRawUtils.collectFlaggedReasons(this, aux, reg)
    }

    override fun hasProvidersIn(providersToExclude: HashSet<FillingReason>): Boolean {
        return WeatherRawUtils.addInvalidReasons(this, providersToExclude)
    }

    /**
     * Compares timestamps alone: a reading at 1000 sorts before one at 2000 with a negative
     * result, and two readings with the same timestamp give 0 whatever their other fields hold.
     */
    override fun compareTo(other: WeatherRaw): Int {
        return this.timestamp.compareTo(other.timestamp)
    }

    override fun describeContents(): Int = 0

    /**
     * Returns the same instance with no copy, since every field is a val and providers is an
     * unmodifiable view.
     */
    override fun toImmutable(): ImmutableWeatherRaw {
        return this
    }

    override fun toJson(): JSONObject? {
        return FutureUtils.toJson(this)
    }

    override fun copy(): MutableWeatherRaw {
        return MutableWeatherRaw(this)
    }

    override fun equals(other: Any?): kotlin.Boolean {
        return WeatherRawUtils.equalsRaw(this, other)
    }

    override fun hashCode(): Int {
        return WeatherRawUtils.hashCodeRaw(this)
    }

    override fun writeTo(json: LsonObject) {
        WeatherRawUtils.writeTo(this, json)
    }

    override fun toString(): String {
        return WeatherRawUtils.describe(this)
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        WeatherRawUtils.writeToParcel(this, dest, flags)
    }

    /**
     * Empty record: measurements are NaN, stormDistance, windBearing and uvIndex are -1, timestamp
     * is 0, condition is INVALID, provider is DEFAULT, timeType and timeZone are null, and the
     * provider list is empty.
     */
    constructor() {
        this.providersValue = Collections.unmodifiableList(
            EnumList(
                WeatherProvider::class.java
            )
        )
        this.stormDistance = -1
        this.timestampValue = 0L
        this.clouds = Double.NaN
        this.pressure = Double.NaN
        this.wind = Double.NaN
        this.humidity = Double.NaN
        this.precipIntensity = Double.NaN
        this.precipProbability = Double.NaN
        this.temp = Double.NaN
        this.tempMin = Double.NaN
        this.tempMax = Double.NaN
        this.apparentTemperature = Double.NaN
        this.dewPoint = Double.NaN
        this.locLon = Double.NaN
        this.locLat = Double.NaN
        this.conditionValue = WeatherCondition.INVALID
        this.windBearing = -1
        this.uvIndex = -1

        this.windGust = Double.NaN
        this.isUsingStation = false
        this.snowCover = Double.NaN

        timeType = null
        timeZone = null
        provider = WeatherProvider.DEFAULT
    }

    constructor(from: WeatherRaw) {
        // The exposed list is a read-only view over the backing list filled below
        val providerList = EnumList(WeatherProvider::class.java)
        this.providersValue = Collections.unmodifiableList(providerList)
        // Entries are added into this object's own list, so later changes to from.providers are
        // not seen here; the cast lets the list be passed to addAll.
        providerList.addAll(from.providers as Collection<WeatherProvider>)
        this.stormDistance = from.stormDistance
        this.timestampValue = from.timestamp
        this.clouds = from.clouds
        this.pressure = from.pressure
        this.wind = from.wind
        this.humidity = from.humidity
        this.precipIntensity = from.precipIntensity
        this.precipProbability = from.precipProbability
        this.temp = from.temp
        this.tempMin = from.tempMin
        this.tempMax = from.tempMax
        this.apparentTemperature = from.apparentTemperature
        this.dewPoint = from.dewPoint
        this.locLon = from.locLon
        this.locLat = from.locLat
        this.conditionValue = from.condition
        this.windBearing = from.windBearing
        this.uvIndex = from.uvIndex

        this.windGust = from.windGust
        this.isUsingStation = from.isUsingStation
        this.snowCover = from.snowCover

        timeType = from.timeType
        timeZone = from.timeZone
        provider = from.provider
    }

    /**
     * Reads in a fixed order that any writer must match exactly: the provider list, three ints,
     * the timestamp, thirteen doubles, windGust and snowCover, the station flag as an int,
     * condition, the time-type id, provider and the time zone.
     */
    constructor(parcel: Parcel) {
        val providerList = EnumList(WeatherProvider::class.java)
        this.providersValue = Collections.unmodifiableList(providerList)
        parcel.readEnumList(
            providerList,
            WeatherProvider.entries
        )
        // require throws IllegalArgumentException when the list is empty, so such a parcel fails
        // to unparcel instead of giving a record with no providers.
        require(!providerList.isEmpty()) { "No providers in parcelled weather" }

        this.stormDistance = parcel.readInt()
        this.windBearing = parcel.readInt()
        this.uvIndex = parcel.readInt()
        this.timestampValue = parcel.readLong()
        this.clouds = parcel.readDouble()
        this.pressure = parcel.readDouble()
        this.wind = parcel.readDouble()
        this.humidity = parcel.readDouble()
        this.precipIntensity = parcel.readDouble()
        this.precipProbability = parcel.readDouble()
        this.temp = parcel.readDouble()
        this.tempMin = parcel.readDouble()
        this.tempMax = parcel.readDouble()
        this.apparentTemperature = parcel.readDouble()
        this.dewPoint = parcel.readDouble()
        this.locLon = parcel.readDouble()
        this.locLat = parcel.readDouble()

        this.windGust = parcel.readDouble()
        this.snowCover = parcel.readDouble()
        // Any nonzero int reads as true.
        this.isUsingStation = parcel.readInt() != 0

        this.conditionValue = parcel.readEnum(
            WeatherCondition.conditionEntries
        )
        val timeTypeId = parcel.readInt()
        // A negative id stands for null, e.g. -1 gives null and 2 gives TimeType.entries[2]; an id
        // at or beyond the entry count throws IndexOutOfBoundsException.
        this.timeType = if (timeTypeId < 0) null else TimeType.entries[timeTypeId]
        this.provider = parcel.readEnum(WeatherProvider.entries)
        // readTypedObject returns null when the writer recorded a null object here, leaving
        // timeZone null.
        this.timeZone = parcel.readTypedObject(ImmutableTimeZone.CREATOR)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ImmutableWeatherRaw?> =
            WeatherRawCreator(0) as Parcelable.Creator<ImmutableWeatherRaw?> // one creator class serves both raw kinds
    }
}
