package pl.bralavia.commons

import android.os.Parcel
import android.os.Parcelable
import app.util4.TimeZoneCreator
import java.util.Date
import java.util.TimeZone

/**
 * A time zone that can't be changed: it keeps its own copy of the zone it was made from and can be
 * used wherever a TimeZone is expected (calendars, formatters); the setters throw. Parcels as its
 * ID.
 */
class ImmutableTimeZone(zone: TimeZone) : TimeZone(), Parcelable {

    private val zone: TimeZone = zone.clone() as TimeZone

    private var frozen = false

    init {
        super.setID(this.zone.id)
        frozen = true
    }

    /** A copy of the zone, so callers can't change this one. */
    val wrapped: TimeZone
        get() = zone.clone() as TimeZone

    val stringId: String
        get() = zone.id

    override fun getOffset(era: Int, year: Int, month: Int, day: Int, dayOfWeek: Int, milliseconds: Int): Int =
        zone.getOffset(era, year, month, day, dayOfWeek, milliseconds)

    override fun getOffset(date: Long): Int = zone.getOffset(date)

    override fun getRawOffset(): Int = zone.rawOffset

    override fun setRawOffset(offsetMillis: Int) {
        throw UnsupportedOperationException("ImmutableTimeZone")
    }

    override fun setID(ID: String?) {
        if (frozen) throw UnsupportedOperationException("ImmutableTimeZone")
        super.setID(ID)
    }

    override fun useDaylightTime(): Boolean = zone.useDaylightTime()

    override fun inDaylightTime(date: Date): Boolean = zone.inDaylightTime(date)

    override fun getDSTSavings(): Int = zone.dstSavings

    override fun observesDaylightTime(): Boolean = zone.observesDaylightTime()

    override fun hasSameRules(other: TimeZone?): Boolean = zone.hasSameRules(other)

    override fun equals(other: Any?): Boolean =
        other is ImmutableTimeZone && other.zone.id == zone.id && other.zone.hasSameRules(zone)

    override fun hashCode(): Int = zone.id.hashCode()

    override fun toString(): String = "ImmutableTimeZone(${zone.id})"

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(zone.id)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ImmutableTimeZone> = TimeZoneCreator()
    }
}
