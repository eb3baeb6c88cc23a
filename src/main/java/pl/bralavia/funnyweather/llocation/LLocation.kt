/*
 * Stores a position fix with an optional name, country, altitude, source, accuracies, speed and
 * bearing, using NaN or null for anything unknown. It can be built directly, copied with a new
 * name or country, read from LSON through the lson constructor or deserialize, and restored from a
 * Parcel through CREATOR. writeTo and writeToParcel are the matching writers; each must keep the
 * same fields as its reader, by key for LSON and by position for the Parcel. toLocation converts
 * to an Android Location for distance work and skips values that are not finite.
 */
package pl.bralavia.funnyweather.llocation

import common.ErrorMessages
import android.location.Location
import android.os.Parcel
import android.os.Parcelable
import com.google.common.base.MoreObjects
import app.futures.support.FutureUtils
import app.log.Logger2
import app.lson.LsonDeserializer
import app.lson.LsonObject
import app.lson.LsonSerializable
import app.location.GeoCoords
import app.location.ImmutableGeoCoords
import app.util4.AppUtils
import app.util4.AppUtils2
import app.util4.TimeZoneConstants
import app.weather.bundle.ConstructorReference
import kotlin.jvm.JvmField
import org.json.JSONException
import org.json.JSONObject

 /**
  * Every Double defaults to NaN and every String to null, both meaning unknown; time defaults to
  * 0.
  */
 class LLocation(
    override val latitude: Double = Double.NaN,
    override val longitude: Double = Double.NaN,
    val time: Long = 0L,
    val name: String? = null,
    val country: String? = null,
    val altitude: Double = Double.NaN,
    val source: String? = null,
    val horizontalAccuracy: Double = Double.NaN,
    val verticalAccuracy: Double = Double.NaN,
    val speed: Double = Double.NaN,
    val bearing: Double = Double.NaN
) : GeoCoords, Parcelable, LsonSerializable {

    /**
     * Takes every field from another location and replaces only name and/or country; an omitted
     * argument keeps the source's value.
     */
    constructor(from: LLocation, name: String? = from.name, country: String? = from.country) : this(
        from.latitude, from.longitude, from.time, name, country,
        from.altitude, from.source, from.horizontalAccuracy, from.verticalAccuracy,
        from.speed, from.bearing)

    // Optional fields fall back to NaN or null when missing.
    @Throws(JSONException::class)
    constructor(lson: LsonObject) : this(
        lson.getDouble("lat"),
        lson.getDouble("lon"),
        (lson.json as JSONObject).getLong("time"),
        lson.getStringOrNull("name"),
        lson.getStringOrNull("country"),
        try { lson.getDouble("alt") } catch (e: JSONException) { Double.NaN },
        try { lson.getStringOrNull("src") } catch (e: JSONException) { null },
        try { lson.getDouble("hor_accu") } catch (e: JSONException) { Double.NaN },
        try { lson.getDouble("ver_accu") } catch (e: JSONException) { Double.NaN },
        try { lson.getDouble("speed") } catch (e: JSONException) { Double.NaN },
        try { lson.getDouble("bearing") } catch (e: JSONException) { Double.NaN })

    override fun getVersion(): Long {
        return 1L
    }

    /**
     * NaN fails every comparison, so default NaN coordinates are invalid. The bounds are
     * inclusive: (91.0, 0.0) fails on latitude, while (45.0, -180.0) passes.
     */
    fun isValid(): Boolean {
        return latitude >= -90.0 && latitude <= 90.0
                && longitude >= -180.0 && longitude <= 180.0
    }

    fun distanceTo(other: LLocation): Float {
        return toLocation().distanceTo(other.toLocation())
    }

    override fun toJson(): JSONObject {
        return FutureUtils.toJson(this)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Doubles are compared with compareTo, so two NaN values count as equal, which matters because
     * NaN is the unknown default, while 0.0 and -0.0 differ. This matches hashCode, which hashes
     * the raw bits.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LLocation) return false
        if (latitude.compareTo(other.latitude) != 0) return false
        if (longitude.compareTo(other.longitude) != 0) return false
        if (time != other.time) return false
        if (name != other.name) return false
        if (country != other.country) return false
        if (altitude.compareTo(other.altitude) != 0) return false
        if (source != other.source) return false
        if (horizontalAccuracy.compareTo(other.horizontalAccuracy) != 0) return false
        if (verticalAccuracy.compareTo(other.verticalAccuracy) != 0) return false
        if (speed.compareTo(other.speed) != 0) return false
        return bearing.compareTo(other.bearing) == 0
    }

    /**
     * Each double goes through doubleToLongBits and an XOR of its high and low 32 bits, and time
     * gets the same XOR. The eleven field hashes are then folded with a multiply-by-31 chain in
     * constructor order. Hashing the raw bits makes NaN fields hash alike, in line with equals.
     */
    override fun hashCode(): Int {
        var result: Long
        result = java.lang.Double.doubleToLongBits(latitude)
        val hash = (result xor (result ushr 32)).toInt()

        result = java.lang.Double.doubleToLongBits(longitude)
        val hash1 = (result xor (result ushr 32)).toInt()

        val temp = time
        val hash2 = (temp xor (temp ushr 32)).toInt()

        val hash3 = name?.hashCode() ?: 0
        val hash4 = country?.hashCode() ?: 0

        result = java.lang.Double.doubleToLongBits(altitude)
        val hash5 = (result xor (result ushr 32)).toInt()

        val hash7 = source?.hashCode() ?: 0

        result = java.lang.Double.doubleToLongBits(horizontalAccuracy)
        val hash8 = (result xor (result ushr 32)).toInt()

        result = java.lang.Double.doubleToLongBits(verticalAccuracy)
        val hash9 = (result xor (result ushr 32)).toInt()
        result = java.lang.Double.doubleToLongBits(speed)
        val hash10 = (result xor (result ushr 32)).toInt()

        result = java.lang.Double.doubleToLongBits(bearing)
        return (((((((((hash * 31 + hash1) * 31 + hash2) * 31
                + hash3) * 31 + hash4) * 31 + hash5) * 31 + hash7) * 31 + hash8) * 31 + hash9) *
                31 + hash10) * 31 + (result xor (result ushr 32)).toInt()
    }

    /**
     * A precision below 0 or from 16 up falls back to the plain toString text, tagged as precision
     * 16. For example, -1 and 16 both take that branch, while 15 goes through
     * AppUtils2.formatFixed.
     */
    fun formatCoordinates(precision: Int): ImmutableGeoCoords {
        if (precision >= 16 || precision < 0) {
            return ImmutableGeoCoords(16, latitude.toString(), longitude.toString())
        } else {
            return ImmutableGeoCoords(precision,
                AppUtils2.formatFixed(precision, latitude),
                AppUtils2.formatFixed(precision, longitude))
        }
    }

    /**
     * The provider is source, and only finite values are copied, so NaN or infinite fields keep
     * Location's defaults. Accuracy, bearing and speed are narrowed to Float.
     */
    fun toLocation(): Location {
        val loc = Location(source)
        loc.time = time
        if (!latitude.isInfinite() && !latitude.isNaN()) {
            loc.latitude = latitude
        }
        if (!longitude.isInfinite() && !longitude.isNaN()) {
            loc.longitude = longitude
        }
        if (!horizontalAccuracy.isInfinite() && !horizontalAccuracy.isNaN()) {
            loc.accuracy = horizontalAccuracy.toFloat()
        }
        if (!altitude.isInfinite() && !altitude.isNaN()) {
            loc.altitude = altitude
        }
        if (!bearing.isInfinite() && !bearing.isNaN()) {
            loc.bearing = bearing.toFloat()
        }
        if (!speed.isInfinite() && !speed.isNaN()) {
            loc.speed = speed.toFloat()
        }
        return loc
    }

    /**
     * Each field goes under a fixed short key that the lson constructor reads back, so renaming a
     * key stops stored locations from loading.
     */
    override fun writeTo(lson: LsonObject) {
        lson.putDouble("lat", latitude)
        lson.putDouble("lon", longitude)
        lson.putLong("time", time)
        lson.putValue(name, "name")
        lson.putValue(country, "country")
        lson.putDouble("alt", altitude)
        lson.putDouble("hor_accu", horizontalAccuracy)
        lson.putDouble("ver_accu", verticalAccuracy)
        lson.putDouble("speed", speed)
        lson.putValue(source, "src")
        lson.putDouble("bearing", bearing)
    }

    override fun toString(): String {
        val sb = MoreObjects.toStringHelper("LLocation")
        sb 
            .addValue("lat=" + AppUtils2.formatFixed(3, latitude))
            .addValue("lon=" + AppUtils2.formatFixed(3, longitude))
        // The offset label divides rawOffset by 3600000 ms per hour, truncating. For example, 0
        // gives "UTC", 3600000 gives "UTC+1", -7200000 gives "UTC-2", and 19800000 gives "UTC+5".
        val tz = TimeZoneConstants.UTC_ZONE
        sb.addValue("time=" + ErrorMessages.joinThree(
            AppUtils.formatLogTimestamp(time, tz),
            " ",
            ((tz.rawOffset / 3600000L).let { off -> "UTC" + if (off == 0L) "" else if (off > 0L) "+$off" else off.toString() }))
        )
        sb.addValue("name='$name'")
        sb.addValue("country=$country")
        sb.addValue("altitude=" + AppUtils2.formatFixed(1, altitude) + " m")
        sb.addValue("source=" + source)
        sb.addValue("horizontalAccuracy=" + AppUtils2.formatFixed(1, horizontalAccuracy) + " m")
        sb.addValue("verticalAccuracy=" + AppUtils2.formatFixed(1, verticalAccuracy) + " m")
        sb.addValue("speed=" + AppUtils2.formatFixed(1, speed) + " m/s")
        sb.addValue("bearing=" + AppUtils2.formatFixed(1, bearing) + "°")
        return sb.toString()
    }

    /**
     * Writes in the exact order CREATOR reads: two doubles, a long, two strings, a double, a
     * string, then four doubles. Any of the three strings may be null.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeDouble(latitude)
        dest.writeDouble(longitude)
        dest.writeLong(time)
        dest.writeString(name)
        dest.writeString(country)
        dest.writeDouble(altitude)
        dest.writeString(source)
        dest.writeDouble(horizontalAccuracy)
        dest.writeDouble(verticalAccuracy)
        dest.writeDouble(speed)
        dest.writeDouble(bearing)
    }

    companion object {
        /** Reads a location stored as LSON text (a preference value); null when it can't be read. */
        @JvmStatic
        fun deserialize(serialized: String): LLocation? = try {
            // Any failure ends in the catch below, whether the JSON is malformed, the text is not
            // an object, or a required lat, lon or time key is missing.
            LLocation(LsonObject(JSONObject(serialized)))
        } catch (e: Exception) {
            // Logs the cause and returns null instead of throwing, so callers must handle a
            // missing location.
            Logger2.warn("LLocation", "deserialize: unreadable location", e)
            null
        }

        @JvmField
        val CREATOR: Parcelable.Creator<LLocation> = object : Parcelable.Creator<LLocation> {
            // Reads by position in writeToParcel's order; readString can return null, which fits
            // the nullable name, country and source.
            override fun createFromParcel(parcel: Parcel): LLocation {
                return LLocation(
                    parcel.readDouble(),
                    parcel.readDouble(),
                    parcel.readLong(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readDouble(),
                    parcel.readString(),
                    parcel.readDouble(),
                    parcel.readDouble(),
                    parcel.readDouble(),
                    parcel.readDouble(),
                )
            }

            override fun newArray(size: Int): Array<LLocation?> = arrayOfNulls<LLocation>(size)
        }
        /** Reads an LLocation from its LSON form. */
        @JvmField
        val FACTORY: LsonDeserializer = ConstructorReference.locationDeserializer
    }
}
