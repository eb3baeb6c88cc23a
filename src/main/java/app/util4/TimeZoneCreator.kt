/*
 * Rebuilds ImmutableTimeZone values from a Parcel by reading one string as a time-zone ID.
 * newArray returns an array of the requested size filled with nulls.
 */
package app.util4

import android.os.Parcel
import android.os.Parcelable
import java.util.TimeZone
import pl.bralavia.commons.ImmutableTimeZone

/**
 * Reads [ImmutableTimeZone] instances from a [Parcel].
 */
internal class TimeZoneCreator :
  Parcelable.Creator<ImmutableTimeZone> {
  override fun createFromParcel(
    source: Parcel
  ): ImmutableTimeZone {
    // Under TimeZone.getTimeZone, an unrecognised ID yields the GMT zone rather than an error.
    val timeZone = TimeZone.getTimeZone(source.readString())
    return ImmutableTimeZone(timeZone)
  }

  override fun newArray(
    size: Int
  ): Array<ImmutableTimeZone?> {
    return arrayOfNulls(size)
  }
}
