/*
 * Holds a read-only snapshot of one weather reading: formatted strings, integer ids, flags and the
 * raw data it came from. It is the shared base of the current, daily and hourly kinds. An instance
 * is built in one of three ways: copied property by property from any LFWeather, read from a
 * Parcel in a fixed order, or read back from an LsonObject written by writeTo. Parceling goes
 * through writeFieldsToParcel, a hook that subclasses replace with their own writer. Equality,
 * hashing, text output and validity are handed to LFWeatherUtils helpers.
 */
package pl.bralavia.funnyweather.lfweather

import android.os.Parcel
import app.core.ToStringBuilder
import app.futures.support.FutureUtils
import app.lson.LsonObject
import app.lson.LsonSerializable
import org.json.JSONException
import org.json.JSONObject
import pl.bralavia.commons.ImmutableTimeZone
import pl.bralavia.funnyweather.lson.LsonException
import pl.bralavia.funnyweather.support.LApplication
import pl.bralavia.funnyweather.shared.R
import pl.bralavia.funnyweather.weatherdata.ImmutableWeatherRaw
import pl.bralavia.funnyweather.weatherdata.MutableWeatherRaw
import app.prefs.BooleanPreference
import app.weather.MutableWeatherRawFactory
import app.weather.LFWeatherUtils.contentEquals
import app.weather.LFWeatherUtils.hashWeather
import app.weather.LFWeatherUtils.isValid as isWeatherValid
import app.weather.readNonNullString
import app.weather.LFWeatherUtils.toDebugString
import app.weather.LFWeatherUtils.writeWeather

@Suppress("LeakingThis")
abstract class ImmutableLFWeather : LFWeather, LsonSerializable {

    final override val timestampRaw: Long
    final override val city: String
    final override val timestamp: String
    final override val condFunny: String
    final override val pressureFormatted: String
    final override val humidityFormatted: String
    final override val cloudsFormatted: String
    final override val tempFormatted: String
    final override val tempMinFormatted: String
    final override val tempMaxFormatted: String
    final override val tempFunny: String
    final override val dewPointFormatted: String
    final override val tempApparentFormatted: String
    final override val windFormatted: String
    final override val windFunny: String
    final override val coordinates: String
    final override val precipIntensity: String
    final override val precipProbability: String
    final override val sunsetTime: String
    final override val sunriseTime: String
    final override val windBearingFormatted: String

    final override val windGustFormatted: String
    final override val uvIndexFormatted: String
    final override val tempFormattedNoSpace: String
    final override val sunsetTimeRemote: String
    final override val sunriseTimeRemote: String
    final override val timestampRemote: String
    final override val snowFormatted: String

    final override val condTextId: Int
    final override val tempTextId: Int
    final override val windTextId: Int

    final override val icon: Int

    final override val windBearingRaw: Int

    final override val isUsingWeatherStation: Boolean

    /**
     * The underlying data that units and timeZone are read from; Lson keeps it as a nested object
     * under "raw".
     */
    final override val raw: ImmutableWeatherRaw

    final override val hasSnow: Boolean
    final override val timestampSingleLine: String
    final override val timestampRemoteSingleLine: String

    final override val isApparentTempAsMain: Boolean
    final override val sunriseTitle: String
    final override val sunsetTitle: String

    /**
     * The base adds nothing to the builder; each subclass overrides this to add its own fields.
     */
    override fun populate(builder: ToStringBuilder) {}

    /**
     * Hook called by writeToParcel: the base writes only the shared fields through writeWeather,
     * and each subclass replaces it with its kind-specific writer. Whatever is written must match,
     * field for field and in order, what the Parcel constructors read back.
     */
    open fun writeFieldsToParcel(flags: Int, dest: Parcel) {
        writeWeather(this, dest, flags)
    }

    /**
     * Copies every property of the source, including derived ones such as isApparentTempAsMain and
     * sunriseTitle; since every field is a val, the snapshot does not change if the source later
     * returns different values.
     */
    constructor(weather: LFWeather) {
        timestampRaw = weather.timestampRaw
        city = weather.city
        timestamp = weather.timestamp
        condFunny = weather.condFunny
        pressureFormatted = weather.pressureFormatted
        humidityFormatted = weather.humidityFormatted
        cloudsFormatted = weather.cloudsFormatted
        tempFormatted = weather.tempFormatted
        tempMinFormatted = weather.tempMinFormatted
        tempMaxFormatted = weather.tempMaxFormatted
        tempFunny = weather.tempFunny
        dewPointFormatted = weather.dewPointFormatted
        tempApparentFormatted = weather.tempApparentFormatted
        windFormatted = weather.windFormatted
        windFunny = weather.windFunny
        coordinates = weather.coordinates
        precipIntensity = weather.precipIntensity
        precipProbability = weather.precipProbability
        sunsetTime = weather.sunsetTime
        sunriseTime = weather.sunriseTime
        windBearingFormatted = weather.windBearingFormatted
        windGustFormatted = weather.windGustFormatted
        uvIndexFormatted = weather.uvIndexFormatted
        tempFormattedNoSpace = weather.tempFormattedNoSpace
        sunsetTimeRemote = weather.sunsetTimeRemote
        sunriseTimeRemote = weather.sunriseTimeRemote
        timestampRemote = weather.timestampRemote
        snowFormatted = weather.snowFormatted
        timestampSingleLine = weather.timestampSingleLine
        timestampRemoteSingleLine = weather.timestampRemoteSingleLine
        condTextId = weather.condTextId
        tempTextId = weather.tempTextId
        windTextId = weather.windTextId
        icon = weather.icon
        windBearingRaw = weather.windBearingRaw
        isUsingWeatherStation = weather.isUsingWeatherStation
        raw = weather.raw
        hasSnow = weather.hasSnow
        isApparentTempAsMain = weather.isApparentTempAsMain
        sunriseTitle = weather.sunriseTitle
        sunsetTitle = weather.sunsetTitle
    }

    /**
     * Subclasses pass this result as the seed to their own hash helpers, so changing it changes
     * every kind's hash.
     */
    override fun hashCode(): Int {
        return hashWeather(this)
    }

    /**
     * Requires the exact same runtime class, so a daily and an hourly entry with identical shared
     * fields are never equal: ImmutableLFWeatherDaily against ImmutableLFWeatherHourly fails at
     * the javaClass check before contentEquals runs.
     */
    override fun equals(other: Any?): Boolean {
        return other === this || (other is ImmutableLFWeather &&
                (other.javaClass == this.javaClass) && contentEquals(this, other))
    }

    /**
     * Final, so subclasses cannot replace this text.
     */
    final override fun toString(): String {
        return toDebugString(this)
    }

    /**
     * 0 means the parcel carries no file descriptors.
     */
    final override fun describeContents() = 0

    /**
     * Subclasses override this directly as well as writeFieldsToParcel, each with the same
     * kind-specific writer.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        writeFieldsToParcel(flags, dest)
    }

    final override fun toJson(): JSONObject = FutureUtils.toJson(this)

    // Class version stored under "lson_cls_ver"
    final override fun getVersion(): Long {
            LApplication.instance
            return 200151599L
        }

    final override val units: Int
        get() = raw.condition.code

    // Raw data without a zone is shown in the device zone.
    final override val timeZone: ImmutableTimeZone
        get() = raw.timeZone ?: ImmutableTimeZone(java.util.TimeZone.getDefault())

    /**
     * Recomputed on every read from the stored fields; nothing is cached.
     */
    final override val isValid: Boolean
        get() = isWeatherValid(this)

    /**
     * Reads in a fixed order that the writer must mirror: one long, 31 strings, five ints, three
     * booleans stored as ints where non-zero means true, then the typed raw object. Here
     * sunsetTitle and sunriseTitle come right after sunriseTime, not at the end as they do in
     * writeTo.
     */
    constructor(parcel: Parcel) {
        timestampRaw = parcel.readLong()
        city = parcel.readNonNullString()
        timestamp = parcel.readNonNullString()
        condFunny = parcel.readNonNullString()
        pressureFormatted = parcel.readNonNullString()
        humidityFormatted = parcel.readNonNullString()
        cloudsFormatted = parcel.readNonNullString()
        tempFormatted = parcel.readNonNullString()
        tempMinFormatted = parcel.readNonNullString()
        tempMaxFormatted = parcel.readNonNullString()
        tempFunny = parcel.readNonNullString()
        dewPointFormatted = parcel.readNonNullString()
        tempApparentFormatted = parcel.readNonNullString()
        windFormatted = parcel.readNonNullString()
        windFunny = parcel.readNonNullString()
        coordinates = parcel.readNonNullString()
        precipIntensity = parcel.readNonNullString()
        precipProbability = parcel.readNonNullString()
        sunsetTime = parcel.readNonNullString()
        sunriseTime = parcel.readNonNullString()
        sunsetTitle = parcel.readNonNullString()
        sunriseTitle = parcel.readNonNullString()
        windBearingFormatted = parcel.readNonNullString()
        windGustFormatted = parcel.readNonNullString()
        uvIndexFormatted = parcel.readNonNullString()
        tempFormattedNoSpace = parcel.readNonNullString()
        sunsetTimeRemote = parcel.readNonNullString()
        sunriseTimeRemote = parcel.readNonNullString()
        timestampRemote = parcel.readNonNullString()
        snowFormatted = parcel.readNonNullString()
        timestampSingleLine = parcel.readNonNullString()
        timestampRemoteSingleLine = parcel.readNonNullString()
        condTextId = parcel.readInt()
        tempTextId = parcel.readInt()
        windTextId = parcel.readInt()
        icon = parcel.readInt()
        windBearingRaw = parcel.readInt()
        isUsingWeatherStation = parcel.readInt() != 0
        isApparentTempAsMain = parcel.readInt() != 0
        hasSnow = parcel.readInt() != 0
        // The !! makes a parcel without a raw object fail with a NullPointerException instead of
        // producing an instance with no raw data.
        raw = parcel.readTypedObject(ImmutableWeatherRaw.CREATOR)!!
    }

    /**
     * Writes the version first, then each field under its own key; the key names must match those
     * read in the Lson constructor, for example isUsingWeatherStation is stored as
     * "usingWeatherStation". isApparentTempAsMain is not written at all.
     */
    override fun writeTo(lson: LsonObject) {
        lson.putLong("lson_cls_ver", version)

        lson.putLong("timestampRaw", timestampRaw)
        lson.putValue(city, "city")
        lson.putValue(timestamp, "timestamp")
        lson.putValue(condFunny, "condFunny")
        lson.putValue(pressureFormatted, "pressureFormatted")
        lson.putValue(humidityFormatted, "humidityFormatted")
        lson.putValue(cloudsFormatted, "cloudsFormatted")
        lson.putValue(tempFormatted, "tempFormatted")
        lson.putValue(tempMinFormatted, "tempMinFormatted")
        lson.putValue(tempMaxFormatted, "tempMaxFormatted")
        lson.putValue(tempFunny, "tempFunny")
        lson.putValue(dewPointFormatted, "dewPointFormatted")
        lson.putValue(tempApparentFormatted, "tempApparentFormatted")
        lson.putValue(windFormatted, "windFormatted")
        lson.putValue(windFunny, "windFunny")
        lson.putValue(coordinates, "coordinates")
        lson.putValue(precipIntensity, "precipIntensity")
        lson.putValue(precipProbability, "precipProbability")
        lson.putValue(sunsetTime, "sunsetTime")
        lson.putValue(sunriseTime, "sunriseTime")
        lson.putValue(windBearingFormatted, "windBearingFormatted")
        lson.putValue(windGustFormatted, "windGustFormatted")
        lson.putValue(uvIndexFormatted, "uvIndexFormatted")
        lson.putValue(tempFormattedNoSpace, "tempFormattedNoSpace")
        lson.putValue(sunsetTimeRemote, "sunsetTimeRemote")
        lson.putValue(sunriseTimeRemote, "sunriseTimeRemote")
        lson.putValue(timestampRemote, "timestampRemote")
        lson.putValue(snowFormatted, "snowFormatted")
        lson.putLong("condTextId", condTextId.toLong())
        lson.putLong("tempTextId", tempTextId.toLong())
        lson.putLong("windTextId", windTextId.toLong())
        lson.putLong("icon", icon.toLong())
        lson.putLong("windBearingRaw", windBearingRaw.toLong())
        lson.putBoolean("usingWeatherStation", isUsingWeatherStation)

        // Stored as a nested Lson object; the Lson constructor reads it back as a
        // MutableWeatherRaw and wraps it.
        lson.putObject("raw", raw)
        lson.putBoolean("hasSnow", hasSnow)
        lson.putValue(timestampSingleLine, "timestampSingleLine")
        lson.putValue(timestampRemoteSingleLine, "timestampRemoteSingleLine")
        lson.putValue(sunriseTitle, "sunriseTitle")
        lson.putValue(sunsetTitle, "sunsetTitle")
    }

    @Throws(JSONException::class)
    constructor(lson: LsonObject) {
        // Checks the stored "lson_cls_ver" before any field is read. This is handed over while no
        // field is set yet; getVersion returns a constant and reads no field, so its result does
        // not depend on how far construction has got.
        lson.checkVersion(this)
        // The raw JSON is used for the long and boolean fields, where org.json getLong and
        // getBoolean throw JSONException if a key is missing or has the wrong type.
        val json = lson.json

        timestampRaw = json.getLong("timestampRaw")
        city = lson.getRequiredString("city")
        timestamp = lson.getRequiredString("timestamp")
        condFunny = lson.getRequiredString("condFunny")
        pressureFormatted = lson.getRequiredString("pressureFormatted")
        humidityFormatted = lson.getRequiredString("humidityFormatted")
        cloudsFormatted = lson.getRequiredString("cloudsFormatted")
        tempFormatted = lson.getRequiredString("tempFormatted")
        tempMinFormatted = lson.getRequiredString("tempMinFormatted")
        tempMaxFormatted = lson.getRequiredString("tempMaxFormatted")
        tempFunny = lson.getRequiredString("tempFunny")
        dewPointFormatted = lson.getRequiredString("dewPointFormatted")
        tempApparentFormatted = lson.getRequiredString("tempApparentFormatted")
        windFormatted = lson.getRequiredString("windFormatted")
        windFunny = lson.getRequiredString("windFunny")
        coordinates = lson.getRequiredString("coordinates")
        precipIntensity = lson.getRequiredString("precipIntensity")
        precipProbability = lson.getRequiredString("precipProbability")
        sunsetTime = lson.getRequiredString("sunsetTime")
        sunriseTime = lson.getRequiredString("sunriseTime")
        windBearingFormatted = lson.getRequiredString("windBearingFormatted")
        windGustFormatted = lson.getRequiredString("windGustFormatted")
        uvIndexFormatted = lson.getRequiredString("uvIndexFormatted")
        tempFormattedNoSpace = lson.getRequiredString("tempFormattedNoSpace")
        sunsetTimeRemote = lson.getRequiredString("sunsetTimeRemote")
        sunriseTimeRemote = lson.getRequiredString("sunriseTimeRemote")
        timestampRemote = lson.getRequiredString("timestampRemote")
        snowFormatted = lson.getRequiredString("snowFormatted")
        condTextId = lson.getInt("condTextId")
        tempTextId = lson.getInt("tempTextId")
        windTextId = lson.getInt("windTextId")
        icon = lson.getInt("icon")
        windBearingRaw = lson.getInt("windBearingRaw")
        isUsingWeatherStation = json.getBoolean("usingWeatherStation")

        // The factory yields a mutable raw object. A null result ends construction with
        // LsonException; otherwise the object is wrapped into an immutable copy.
        val mutable = lson.getObject(
            "raw", MutableWeatherRawFactory) as MutableWeatherRaw?

        if (mutable != null) {
            raw = ImmutableWeatherRaw(mutable)
        } else {
            throw LsonException("No weather raw")
        }

        hasSnow = json.getBoolean("hasSnow")
        timestampSingleLine = lson.getRequiredString("timestampSingleLine")
        timestampRemoteSingleLine = lson.getRequiredString("timestampRemoteSingleLine")

        // Not stored by writeTo, so a loaded reading takes the preference value in effect at load
        // time rather than the value from when it was saved; the copy and Parcel paths keep the
        // source's value instead.
        isApparentTempAsMain = BooleanPreference.APPARENT_TEMP_AS_MAIN.get()

        // The title may be absent or unreadable in stored data. Both a null result and a
        // JSONException fall through to the localized R.string.sunrise text, and sunsetTitle below
        // works the same way with R.string.sunset.
        sunriseTitle = try {
            lson.getStringOrNull("sunriseTitle")} catch (e: JSONException) {
            null} ?: LApplication.instance.getString(R.string.sunrise)

        sunsetTitle = try {
            lson.getStringOrNull("sunsetTitle")} catch (e: JSONException) {
            null} ?: LApplication.instance.getString(R.string.sunset)
    }
}
