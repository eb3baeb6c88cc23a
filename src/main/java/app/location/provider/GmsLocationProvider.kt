/*
 * Gets a location through the fused location client. fetch registers GmsLocationCallback, suspends
 * until the callback completes the inherited deferred, then removes it; getLastLocation reads the
 * cached fix and turns failures into a logged null.
 */
package app.location.provider

import android.content.Context
import app.location.DeferredLocation
import app.log.Logger2.error
import app.log.Logger2.reportException
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.tasks.await
import pl.bralavia.funnyweather.llocation.LLocation

internal class GmsLocationProvider(context: Context) : DeferredLocation() {

    private val tag = "GmsLocationProvider"
    private val client = LocationServices.getFusedLocationProviderClient(context)
    private val callback = GmsLocationCallback(this)

    override fun describe(): String {
        return tag
    }

    /**
     * balancedPower picks balanced-power priority over high accuracy; 512 ms is the interval
     * handed to the builder.
     */
    override suspend fun fetch(balancedPower: Boolean): LLocation? {
        val request = LocationRequest.Builder(
            if (balancedPower) Priority.PRIORITY_BALANCED_POWER_ACCURACY
            else Priority.PRIORITY_HIGH_ACCURACY,
            512L
        ).build()

        // Must be registered before awaiting, since only the callback completes the deferred;
        // callbacks arrive on the inherited looper.
        client.requestLocationUpdates(request, callback, looper)
        try {
            return deferred.await()
        } finally {
            // Runs on success, failure or cancellation, so updates never stay registered after
            // fetch leaves.
            client.removeLocationUpdates(callback)
        }
    }

    override suspend fun getLastLocation(): LLocation? {
        return try {
            client.lastLocation.await()?.toLLocation()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            error(tag, "getLastLocation: gmsClient threw shit", e)
            // Only DEVELOPER_ERROR API failures are reported further; others are just logged.
            if (e is ApiException && e.statusCode == CommonStatusCodes.DEVELOPER_ERROR) {
                reportException(true, e)
            }
            null
        }
    }

}
