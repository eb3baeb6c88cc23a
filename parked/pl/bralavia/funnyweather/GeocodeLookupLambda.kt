package pl.bralavia.funnyweather

import android.location.Address
import android.location.Geocoder
import app.location.GeocoderCompat
import app.platform.GeocodeByLocationSuspend
import app.platform.GeocodeContinuationListener
import app.platform.isAndroid13OrLater
import com.google.android.play.core.appupdate.B_2
import kotlinx.coroutines.suspendCancellableCoroutine
import pl.bralavia.funnyweather.llocation.LLocation

/**
 * Android 13 and later use the listener-based GeocoderCompat call. Older versions go through B_2.E
 * with GeocodeByLocationSuspend, and the result is cast to the same nullable list.
 */
suspend fun geocodeLookup(geocoder: Geocoder, location: LLocation): List<Address>? {
    val latitude = location.latitude
    return if (isAndroid13OrLater()) {
        // Suspends until GeocodeContinuationListener resumes the continuation. Cancelling the
        // coroutine ends the wait.
        suspendCancellableCoroutine<List<Address>?> { continuation ->
            GeocoderCompat.getFromLocation(
                geocoder,
                latitude,
                location.longitude,
                GeocodeContinuationListener(continuation)
            )
        }
    } else {
        B_2.E(GeocodeByLocationSuspend(geocoder, latitude, location.longitude, null)) as List<Address>?
    }
}
