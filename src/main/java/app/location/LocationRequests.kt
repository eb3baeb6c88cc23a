package app.location

import android.content.Context
import kotlinx.coroutines.withContext
import pl.bralavia.funnyweather.support.LApplication

/**
 * Device-location requests of a weather sync, run on the LLocationService thread: an active
 * request asks the providers for a fresh fix, a passive one reads their last known fix.
 */
object LocationRequests {

    suspend fun requestActive(context: Context): LocationResult =
        withContext(LLocationService.dispatcher) { LLocationService.getLocationImpl(application(context), true) }

    suspend fun requestPassive(context: Context): LocationResult =
        withContext(LLocationService.dispatcher) { LLocationService.getLocationImpl(application(context), false) }

    private fun application(context: Context): LApplication =
        context.applicationContext as? LApplication ?: LApplication.instance
}
