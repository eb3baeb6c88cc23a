/*
 * Asks Google Play services whether they are usable on this device at the client library's
 * required version, and logs a warning with the status code when they are not.
 */
package app.location.provider

import android.content.Context
import app.log.Logger2.warn
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.GoogleApiAvailabilityLight

internal const val TAG = "GmsLocationProvider"

internal class GmsAvailabilityCheck(private val context: Context) {

    suspend fun check(): Boolean {
        val status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(
            context,
            GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_VERSION_CODE
        )
        // Any status other than SUCCESS counts as unavailable, including states the user could
        // resolve.
        val available = status == ConnectionResult.SUCCESS
        if (!available) {
            warn(TAG, "isAvailable: unavailable, status: $status")
        }
        return available
    }

}
