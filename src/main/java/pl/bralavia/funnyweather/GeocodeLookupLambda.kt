package pl.bralavia.funnyweather

import android.location.Address
import android.location.Geocoder
import app.platform.geocodeByLocationSuspend
import app.platform.GeocodeContinuationListener
import app.platform.isAndroid13OrLater
import kotlinx.coroutines.suspendCancellableCoroutine
import pl.bralavia.funnyweather.llocation.LLocation

/**
 * Android 13 and later use the listener-based Geocoder call. Older versions go through
 * geocodeByLocationSuspend. Both ask for at most 3 addresses.
 */
suspend fun geocodeLookup(geocoder: Geocoder, location: LLocation): List<Address>? {
    val latitude = location.latitude
    return if (isAndroid13OrLater()) {
        // Suspends until GeocodeContinuationListener resumes the continuation. Cancelling the
        // coroutine ends the wait.
        suspendCancellableCoroutine<List<Address>?> { continuation ->
            geocoder.getFromLocation(
                latitude,
                location.longitude,
                3,
                GeocodeContinuationListener(continuation)
            )
        }
    } else {
        geocoder.geocodeByLocationSuspend(latitude, location.longitude)
    }
}
