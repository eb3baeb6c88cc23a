/*
 * Holds the shared weather fields as mutable properties and exposes them through the LFWeather
 * interface. Callers either fill the vars directly or rebuild an instance from a Parcel. Most
 * overridden getters just return one backing property, while timeZone and units are derived from
 * the raw data. Validity, equality, hashing and debug text are delegated to LFWeatherUtils, and
 * subclasses add their own fields and supply populate and the parcel writers. The parcel
 * constructor reads fields by position, so it and the writer must always change together.
 */
package pl.bralavia.funnyweather.lfweather

import android.os.Parcel
import app.core.ToStringBuilder
import app.weather.LFWeatherUtils
import app.weather.readNonNullString
import pl.bralavia.commons.ImmutableTimeZone
import pl.bralavia.funnyweather.weatherdata.ImmutableWeatherRaw

 /**
  * Abstract, so every instance is one of its subclasses, and equals depends on that runtime class.
  */
 abstract class MutableLFWeather : LFWeather {

    /**
     * Every text property starts as an empty string rather than null, and the parcel constructor
     * assigns each from readNonNullString's String result, so these getters never return null.
     */
    var locationName: String = ""
    var updatedAt: String = ""
    var conditionText: String = ""
    var pressureText: String = ""
    var humidityText: String = ""
    var cloudText: String = ""
    var dewPointText: String = ""
    var tempMinText: String = ""
    var tempMaxText: String = ""
    var tempText: String = ""
    var heatIndexText: String = ""
    var feelsLikeText: String = ""
    var windSpeedText: String = ""
    var windDescription: String = ""
    var coordinatesText: String = ""
    var precipAmountText: String = ""
    var precipChanceText: String = ""
    var sunsetLocal: String = ""
    var sunriseLocal: String = ""
    var twilightEvening: String = ""
    var twilightMorning: String = ""
    var windDirection: String = ""
    var windGustText: String = ""
    var uvIndexText: String = ""
    var dewPointDegree: String = ""
    var sunsetText: String = ""
    var sunriseText: String = ""
    var timeText: String = ""
    var snowfallText: String = ""
    var updatedAtSecondary: String = ""
    var dateText: String = ""
    /**
     * Starts as an empty ImmutableWeatherRaw, so raw, timeZone and units can dereference it
     * without a null check.
     */
    var weatherRaw: ImmutableWeatherRaw = ImmutableWeatherRaw()
    var timeMillis: Long = 0
    var conditionTextId: Int = 0
    override var tempTextId: Int = 0
    override var windTextId: Int = 0
    override var icon: Int = 0
    var windBearingDegrees: Int = 0
    var daylight: Boolean = false
    var apparentTempAsMain: Boolean = false
    var hasSnowfall: Boolean = false


    constructor() : super()

    /**
     * Restores the shared fields from a Parcel in this order: one long, 31 strings, five ints,
     * three ints decoded as booleans, and finally the raw object. A Parcel carries no field names,
     * so reordering any read without the same change in the writer shifts every later value into
     * the wrong property.
     */
    constructor(parcel: Parcel) {
        timeMillis = parcel.readLong()
        locationName = parcel.readNonNullString()
        updatedAt = parcel.readNonNullString()
        conditionText = parcel.readNonNullString()
        pressureText = parcel.readNonNullString()
        humidityText = parcel.readNonNullString()
        cloudText = parcel.readNonNullString()
        dewPointText = parcel.readNonNullString()
        tempMinText = parcel.readNonNullString()
        tempMaxText = parcel.readNonNullString()
        tempText = parcel.readNonNullString()
        heatIndexText = parcel.readNonNullString()
        feelsLikeText = parcel.readNonNullString()
        windSpeedText = parcel.readNonNullString()
        windDescription = parcel.readNonNullString()
        coordinatesText = parcel.readNonNullString()
        precipAmountText = parcel.readNonNullString()
        precipChanceText = parcel.readNonNullString()
        sunsetLocal = parcel.readNonNullString()
        sunriseLocal = parcel.readNonNullString()
        twilightEvening = parcel.readNonNullString()
        twilightMorning = parcel.readNonNullString()
        windDirection = parcel.readNonNullString()
        windGustText = parcel.readNonNullString()
        uvIndexText = parcel.readNonNullString()
        dewPointDegree = parcel.readNonNullString()
        sunsetText = parcel.readNonNullString()
        sunriseText = parcel.readNonNullString()
        timeText = parcel.readNonNullString()
        snowfallText = parcel.readNonNullString()
        updatedAtSecondary = parcel.readNonNullString()
        dateText = parcel.readNonNullString()
        conditionTextId = parcel.readInt()
        tempTextId = parcel.readInt()
        windTextId = parcel.readInt()
        icon = parcel.readInt()
        windBearingDegrees = parcel.readInt()
        // Any non-zero int decodes as true, so 1 and -1 both give true and only 0 gives false.
        daylight = parcel.readInt() != 0
        apparentTempAsMain = parcel.readInt() != 0
        hasSnowfall = parcel.readInt() != 0
        // Read last. The !! makes a null entry throw NullPointerException, so a parcel must always
        // carry the raw object.
        weatherRaw = parcel.readTypedObject(ImmutableWeatherRaw.CREATOR)!!
    }


    override val timestampRaw: Long
        get() = this.timeMillis

    /**
     * Uses the raw data's zone when it has one; otherwise it builds one from the device's default
     * zone, fresh on each access.
     */
    override val timeZone: ImmutableTimeZone
        get() = this.raw.timeZone ?: ImmutableTimeZone(java.util.TimeZone.getDefault())

    override val city: String
        get() = this.locationName

    override val timestamp: String
        get() = this.updatedAt

    override val windGustFormatted: String
        get() = this.windGustText

    override val pressureFormatted: String
        get() = this.pressureText

    override val coordinates: String
        get() = this.coordinatesText

    override val humidityFormatted: String
        get() = this.humidityText

    override val units: Int
        get() = this.raw.condition.code

    override val windFunny: String
        get() = this.windDescription

    override val tempFormattedNoSpace: String
        get() = this.dewPointDegree

    override val windFormatted: String
        get() = this.windSpeedText

    override val windBearingFormatted: String
        get() = this.windDirection

    override val windBearingRaw: Int
        get() = this.windBearingDegrees

    override val timestampSingleLine: String
        get() = this.updatedAtSecondary

    override val timestampRemoteSingleLine: String
        get() = this.dateText

    override val timestampRemote: String
        get() = this.timeText

    override val sunriseTimeRemote: String
        get() = this.sunriseText

    override val sunsetTimeRemote: String
        get() = this.sunsetText

    override val condFunny: String
        get() = this.conditionText

    override val condTextId: Int
        get() = this.conditionTextId

    override val snowFormatted: String
        get() = this.snowfallText

    override val cloudsFormatted: String
        get() = this.cloudText

    override val tempFormatted: String
        get() = this.dewPointText

    override val tempApparentFormatted: String
        get() = this.feelsLikeText

    override val tempFunny: String
        get() = this.tempText

    override val tempMaxFormatted: String
        get() = this.tempMaxText

    override val isApparentTempAsMain: Boolean
        get() = this.apparentTempAsMain

    override val sunriseTitle: String
        get() = this.twilightMorning

    override val sunriseTime: String
        get() = this.sunriseLocal

    override val sunsetTitle: String
        get() = this.twilightEvening

    override val sunsetTime: String
        get() = this.sunsetLocal

    override val tempMinFormatted: String
        get() = this.tempMinText

    override val uvIndexFormatted: String
        get() = this.uvIndexText

    override val dewPointFormatted: String
        get() = this.heatIndexText

    override val precipProbability: String
        get() = this.precipChanceText

    override val precipIntensity: String
        get() = this.precipAmountText

    override val raw: ImmutableWeatherRaw
        get() = this.weatherRaw


    override val isValid: Boolean
        get() = LFWeatherUtils.isValid(this)

    override val hasSnow: Boolean
        get() = this.hasSnowfall

    override val isUsingWeatherStation: Boolean
        get() = this.daylight


    /**
     * Returning 0 declares no special contents, such as file descriptors, in the parcel.
     */
    override fun describeContents(): Int {
        return 0
    }

    // Subclasses add their own fields.
    override fun populate(builder: ToStringBuilder) {
    }

    /**
     * Two objects are equal only when they have exactly the same runtime class and LFWeatherUtils
     * finds their shared content equal, so a Daily and an Hourly with identical shared fields
     * still differ. Subclasses call this first and then compare their own fields.
     */
    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        return other is MutableLFWeather && other.javaClass == this.javaClass && LFWeatherUtils.contentEquals(this, other)
    }

    /**
     * Covers the shared content only; each subclass passes this value as the seed into which its
     * own fields are folded.
     */
    override fun hashCode(): Int {
        return LFWeatherUtils.hashWeather(this)
    }

    override fun toString(): String {
        return LFWeatherUtils.toDebugString(this)
    }

}
