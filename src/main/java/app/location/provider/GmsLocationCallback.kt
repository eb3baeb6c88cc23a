/*
 * Forwards fused-location callbacks to the provider's deferred, which GmsLocationProvider.fetch
 * awaits. An unavailable signal completes it with null, and a result completes it with its last
 * location after conversion.
 */
package app.location.provider

import app.log.Logger2.warn
import com.google.android.gms.location.LocationAvailability
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationResult

internal class GmsLocationCallback(private val provider: GmsLocationProvider) : LocationCallback() {

    override fun onLocationAvailability(locationAvailability: LocationAvailability) {
        if (!locationAvailability.isLocationAvailable) {
            warn(TAG, "onLocationAvailability: unavailable")
            provider.deferred.complete(null)
        }
    }

    override fun onLocationResult(locationResult: LocationResult) {
        // An empty locations list gives null, which still completes the deferred so the waiting
        // fetch returns.
        val location = locationResult.locations.lastOrNull()?.toLLocation()
        if (location == null) {
            warn(TAG, "onLocationResult: null location")
        }
        provider.deferred.complete(location)
    }

}
