/*
 * Completes NativeLocationProvider's deferred with the location LocationManager delivers; flush
 * and provider status events are ignored.
 */
package app.location.provider

import android.location.Location
import android.os.Bundle
import androidx.core.location.LocationListenerCompat

internal class NativeLocationListener(private val provider: NativeLocationProvider) : LocationListenerCompat {

    override fun onLocationChanged(location: Location) {
        provider.deferred.complete(location.toLLocation())
    }

    override fun onLocationChanged(locations: MutableList<Location>) {
        // locationOrdering sorts by time and then by accuracy radius from largest to smallest, so
        // last() is the newest fix, with ties going to the most precise one.
        val location = locations.sortedWith(NativeLocationProvider.locationOrdering).last()
        provider.deferred.complete(location.toLLocation())
    }

    override fun onFlushComplete(requestCode: Int) = Unit

    override fun onStatusChanged(provider: String, status: Int, extras: Bundle?) = Unit
    override fun onProviderEnabled(provider: String) = Unit
    override fun onProviderDisabled(provider: String) = Unit

}
