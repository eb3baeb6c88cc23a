/*
 * Extends the shared weather snapshot with one day's short day name, date string and day id, for
 * daily entries. Like the base, it can be copied, parceled or loaded from Lson, and each path
 * fills the base fields before its own. Parceling, text, equality and hashing go through
 * LFWeatherKinds helpers.
 */
package pl.bralavia.funnyweather.lfweather

import app.core.ToStringBuilder
import app.lson.LsonObject
import app.weather.WeatherParcelCreator
import app.weather.LFWeatherKinds.hashDaily
import app.weather.LFWeatherKinds.isDailyEqual
import app.weather.LFWeatherKinds.populateDaily
import app.weather.LFWeatherKinds.writeDailyToParcel
import android.os.Parcel
import android.os.Parcelable
import kotlin.jvm.JvmField
import org.json.JSONException

class ImmutableLFWeatherDaily : ImmutableLFWeather, LFWeatherDaily {

    override val dayNameShort: String
    override val date: String
    override val dayId: Int

    override fun writeFieldsToParcel(flags: Int, dest: Parcel) {
        writeDailyToParcel(this, dest, flags)
    }

    override fun populate(builder: ToStringBuilder) {
        populateDaily(this, builder)
    }

    override fun equals(other: Any?): Boolean {
        return this === other || (other is ImmutableLFWeatherDaily && super.equals(other) && isDailyEqual(this, other))
    }

    override fun hashCode(): Int {
        return hashDaily(this, super.hashCode())
    }

    /**
     * readString()!! throws if the parcel holds a null date or name. The read order dayNameShort,
     * date, dayId must match writeDailyToParcel.
     */
    constructor(parcel: Parcel) : super(parcel) {
        dayNameShort = parcel.readString()!!
        date = parcel.readString()!!
        dayId = parcel.readInt()
    }

    /**
     * The instance is already immutable and daily, so it returns itself instead of a copy.
     */
    override val asDaily: ImmutableLFWeatherDaily
        get() = this

    override fun writeTo(lson: LsonObject) {
        super.writeTo(lson)
        lson.putValue(date, "date")
        // dayId is stored under the plain key "id", which the Lson constructor reads back.
        lson.putLong("id", dayId.toLong())
        lson.putValue(dayNameShort, "dayNameShort")
    }

    @Throws(JSONException::class)
    constructor(lson: LsonObject) : super(lson) {
        // A missing date or day name becomes an empty string rather than failing, while "id" is
        // read through getInt.
        date = lson.getStringOrNull("date").orEmpty()
        dayId = lson.getInt("id")
        dayNameShort = lson.getStringOrNull("dayNameShort").orEmpty()
    }

    constructor(from: LFWeatherDaily) : super(from) {
        dayNameShort = from.dayNameShort
        date = from.date
        dayId = from.dayId
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        writeDailyToParcel(this, dest, flags)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ImmutableLFWeatherDaily> = WeatherParcelCreator(1) as Parcelable.Creator<ImmutableLFWeatherDaily> // one creator class serves several kinds
    }
}
