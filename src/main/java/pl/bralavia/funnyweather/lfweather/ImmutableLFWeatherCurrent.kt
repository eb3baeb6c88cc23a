/*
 * Extends the shared weather snapshot with current-conditions fields: a phenomenon's id, summary,
 * icon and time, an hourly card type, and sunrise and sunset time-only strings. It mirrors the
 * base's three construction paths (copy, Parcel, Lson), each calling the base constructor first so
 * the shared fields are filled before its own. Parceling, text output, equality and hashing go
 * through LFWeatherKinds helpers.
 */
package pl.bralavia.funnyweather.lfweather

import app.core.ToStringBuilder
import app.lson.LsonObject
import app.weather.WeatherParcelCreator
import app.weather.LFWeatherKinds.hashCurrent
import app.weather.LFWeatherKinds.isCurrentEqual
import app.weather.LFWeatherKinds.populateCurrent
import app.weather.LFWeatherKinds.writeCurrentToParcel
import android.os.Parcel
import android.os.Parcelable
import java.util.Optional
import kotlin.jvm.JvmField
import org.json.JSONException

class ImmutableLFWeatherCurrent : ImmutableLFWeather, LFWeatherCurrent {

    final override val phenomenonId: Int
    /**
     * May be null on every path: Parcel readString, Lson getStringOrNull and the copy source all
     * allow it.
     */
    final override val phenomenonSummary: String?
    final override val phenomenonIcon: Int
    /**
     * Int.MIN_VALUE marks that no time is set; hasPhenomenonAt tests for exactly that value, so 0
     * counts as a real time.
     */
    final override val phenomenonAt: Int
    final override val hourlyCardType: Int
    final override val sunriseTimeOnly: String?
    final override val sunsetTimeOnly: String?

    override val hasPhenomenonAt: Boolean
        get() = (phenomenonAt != Int.MIN_VALUE)

    override fun writeFieldsToParcel(flags: Int, dest: Parcel) {
        writeCurrentToParcel(this, dest, flags)
    }

    override fun populate(builder: ToStringBuilder) {
        populateCurrent(this, builder)
    }

    /**
     * The base check already requires the same runtime class and equal shared fields;
     * isCurrentEqual then compares the current-only fields.
     */
    override fun equals(other: Any?): Boolean {
        return other is ImmutableLFWeatherCurrent && super.equals(other) && isCurrentEqual(this,  other)
    }

    override fun hashCode(): Int {
        // Seeds the helper with the base hash, so both the shared and the current-only fields feed
        // the result.
        return hashCurrent(this, super.hashCode())
    }

    /**
     * Reads after the base fields in the order id, summary, icon, time, card type, then
     * sunsetTimeOnly before sunriseTimeOnly; writeCurrentToParcel must write them in this same
     * order.
     */
    constructor(parcel: Parcel) : super(parcel) {
        phenomenonId = parcel.readInt()
        phenomenonSummary = parcel.readString()
        phenomenonIcon = parcel.readInt()
        phenomenonAt = parcel.readInt()
        hourlyCardType = parcel.readInt()
        sunsetTimeOnly = parcel.readString()
        sunriseTimeOnly = parcel.readString()
    }

    /**
     * The extra keys use snake_case, unlike the base keys; each must match the name read in the
     * Lson constructor.
     */
    override fun writeTo(lson: LsonObject) {
        super.writeTo(lson)
        lson.putValue(phenomenonSummary, "phenomenon_summary")
        lson.putLong("phenomenon_icon", phenomenonIcon.toLong())
        lson.putLong("phenomenon_at", phenomenonAt.toLong())
        lson.putLong("hourly_card_type", hourlyCardType.toLong())
        lson.putValue(sunriseTimeOnly, "sunrise_time_only")
        lson.putValue(sunsetTimeOnly, "sunset_time_only")
        lson.putLong("phenomenon_id", phenomenonId.toLong())
    }

    /**
     * Reads the base fields first, which may throw JSONException or LsonException. A missing
     * "phenomenon_id" key yields 0 through the empty Optional, while a present key is read with
     * getInt.
     */
    @Throws(JSONException::class)
    constructor(lson: LsonObject) : super(lson) {
        phenomenonSummary = lson.getStringOrNull("phenomenon_summary")
        phenomenonIcon = lson.getInt("phenomenon_icon")
        phenomenonAt = lson.getInt("phenomenon_at")
        hourlyCardType = lson.getInt("hourly_card_type")
        sunriseTimeOnly = lson.getStringOrNull("sunrise_time_only")
        sunsetTimeOnly = lson.getStringOrNull("sunset_time_only")
        // Older data may lack the id
        phenomenonId = (if (!lson.json.has("phenomenon_id")) Optional.empty<Int>()
        else Optional.ofNullable(lson.getInt("phenomenon_id"))).orElse(0)
    }

    constructor(from: LFWeatherCurrent) : super(from) {
        phenomenonId = from.phenomenonId
        phenomenonSummary = from.phenomenonSummary
        phenomenonIcon = from.phenomenonIcon
        phenomenonAt = from.phenomenonAt
        hourlyCardType = from.hourlyCardType
        sunsetTimeOnly = from.sunsetTimeOnly
        sunriseTimeOnly = from.sunriseTimeOnly
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        writeCurrentToParcel(this, dest, flags)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ImmutableLFWeatherCurrent> = WeatherParcelCreator(0) as Parcelable.Creator<ImmutableLFWeatherCurrent> // one creator class serves several kinds
    }
}
