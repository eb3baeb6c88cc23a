/*
 * Returns up to three addresses near the given coordinates from the geocoder.
 */
package app.platform

import android.location.Address
import android.location.Geocoder

suspend fun Geocoder.geocodeByLocationSuspend(latitude: Double, longitude: Double): MutableList<Address>? = getFromLocation(latitude, longitude, 3)
