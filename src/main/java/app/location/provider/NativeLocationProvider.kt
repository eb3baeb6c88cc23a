/*
 * Gets a location from the platform LocationManager. selectProvider picks an enabled provider;
 * fetch requests a single update and suspends until NativeLocationListener completes the inherited
 * deferred, while getLastLocation reads that provider's cached fix. Both return null when no
 * provider is enabled, and construction throws if the LocationManager service is missing.
 */
package app.location.provider

import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Handler
import androidx.core.content.getSystemService
import androidx.core.location.LocationManagerCompat
import androidx.core.location.LocationRequestCompat
import app.location.DeferredLocation
import androidx.core.os.ExecutorCompat
import app.log.Logger2.warn
import app.platform.isAndroid12OrLater
import com.google.common.base.MoreObjects
import pl.bralavia.funnyweather.llocation.LLocation

internal class NativeLocationProvider(context: Context) : DeferredLocation() {

    private val tag = "NativeLocationProvider"
    private val locationManager = context.getSystemService<LocationManager>()
        ?: throw IllegalStateException("Missing system service: " + LocationManager::class.java.name)
    private val listener = NativeLocationListener(this)

    override fun describe(): String {
        return tag
    }

    /**
     * Requests a single update from the best available provider, waits for it
     * and then removes the listener again.
     */
    override suspend fun fetch(balancedPower: Boolean): LLocation? {
        val provider = selectProvider()
        if (provider == null) {
            warn(tag, "refreshLocation: no provider")
            return null
        }

        // At most one update is requested; 512 ms is the interval, and balancedPower chooses
        // balanced quality over high accuracy.
        val request = LocationRequestCompat.Builder(512L)
            .setMaxUpdates(1)
            .setQuality(
                if (balancedPower) LocationRequestCompat.QUALITY_BALANCED_POWER_ACCURACY
                else LocationRequestCompat.QUALITY_HIGH_ACCURACY
            )
            .build()

        // Wrapping a Handler on the inherited looper as an executor makes the listener run on that
        // looper's thread.
        LocationManagerCompat.requestLocationUpdates(
            locationManager, provider, request, ExecutorCompat.create(Handler(looper)), listener
        )
        try {
            return deferred.await()
        } finally {
            // Removes the listener even when the await is cancelled or throws.
            LocationManagerCompat.removeUpdates(locationManager, listener)
        }
    }

    override suspend fun getLastLocation(): LLocation? {
        val provider = selectProvider()
        if (provider == null) {
            warn(tag, "getLastLocation: no provider")
            return null
        }
        return locationManager
            .getLastKnownLocation(provider)
            ?.toLLocation()
    }

    private fun selectProvider(): String? {
        val providers = locationManager.getProviders(true)
        // Only enabled providers are considered, in the order fused (Android 12 or later only),
        // network, gps. For example, enabled [gps, network] gives network, and none of them gives
        // null.
        return sequenceOf(
            "fused".takeIf { isAndroid12OrLater() && it in providers },
            "network".takeIf { it in providers },
            "gps".takeIf { it in providers }
        ).firstNotNullOfOrNull { it }
    }

    override fun toString(): String {
        return MoreObjects.toStringHelper(tag)
            .addValue("deferred=$deferred")
            .toString()
    }

    companion object {
        /**
         * Equal times sort by descending radius, so radii 20 and 5 at the same time order as 20
         * then 5.
         */
        val locationOrdering: Comparator<Location> = compareBy<Location>(
            { it.time },
            { -it.accuracy }
        )
    }

}
