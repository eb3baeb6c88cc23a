package app.location.provider

import android.location.Location
import android.os.Build
import pl.bralavia.funnyweather.llocation.LLocation

/** Copies a platform fix into an LLocation; values the fix doesn't have become NaN. */
fun Location.toLLocation(): LLocation = LLocation(
    latitude = latitude,
    longitude = longitude,
    time = time,
    altitude = if (hasAltitude()) altitude else Double.NaN,
    source = provider,
    horizontalAccuracy = if (hasAccuracy()) accuracy.toDouble() else Double.NaN,
    verticalAccuracy = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && hasVerticalAccuracy())
        verticalAccuracyMeters.toDouble() else Double.NaN,
    speed = if (hasSpeed()) speed.toDouble() else Double.NaN,
    bearing = if (hasBearing()) bearing.toDouble() else Double.NaN,
)
