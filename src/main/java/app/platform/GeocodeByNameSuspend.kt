/*
 * Looks up addresses matching a place name, at most maxResults, through the geocoder.
 */
package app.platform

import android.location.Address
import android.location.Geocoder

suspend fun Geocoder.geocodeByNameSuspend(locationName: String, maxResults: Int): MutableList<Address>? = getFromLocationName(locationName, maxResults)
