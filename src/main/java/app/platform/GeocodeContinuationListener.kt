/*
 * Bridges the geocoder's callback listener to a coroutine continuation. A result resumes it with
 * the address list, and an error resumes it with an IOException carrying the message.
 */
package app.platform

import android.location.Address
import android.location.Geocoder
import java.io.IOException
import kotlin.coroutines.Continuation

class GeocodeContinuationListener(val continuation: Continuation<MutableList<Address>?>) : Geocoder.GeocodeListener {
    override fun onGeocode(addresses: MutableList<Address>) {
        continuation.resumeWith(Result.success(addresses))
    }

    override fun onError(errorMessage: String?) {
        continuation.resumeWith(Result.failure(IOException(errorMessage)))
    }
}
