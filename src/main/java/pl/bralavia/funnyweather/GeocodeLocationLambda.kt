package pl.bralavia.funnyweather

import android.location.Address
import android.location.Geocoder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.suspendCancellableCoroutine
import app.platform.geocodeByNameSuspend
import app.platform.GeocodeContinuationListener
import app.platform.isAndroid13OrLater

class GeocodeLocationLambda(private val geocoder: Geocoder, private val locationName: String) :
        suspend (CoroutineScope) -> List<Address>? {
    override suspend fun invoke(scope: CoroutineScope): List<Address>? {
        // Android 13 and later use the listener form, which resumes the coroutine. Older versions
        // go through geocodeByNameSuspend. Both ask for at most one address.
        return if (isAndroid13OrLater())
            suspendCancellableCoroutine { continuation ->
                geocoder.getFromLocationName(locationName, 1, GeocodeContinuationListener(continuation))
            }
        else
            geocoder.geocodeByNameSuspend(locationName, 1)
    }
}
