/*
 * Active-only lookup: the same throttle check and traced provider call as getLocationImpl with
 * partial updates forced on, but with no permission check and no exception mapping.
 */
package app.location

import android.content.Context
import app.prefs.BooleanPreference
import app.util2.PerfTrace
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.withTimeout

/**
 * After 240 seconds this cancels and throws TimeoutCancellationException to the caller instead of
 * returning NoLocation.
 */
internal suspend fun LLocationService.refreshLocationWithTimeout(context: Context) = withTimeout(240000L){
	val throttledCall = LLocationService.checkCached("getFreshLocationSuspending", LLocationService.lastFixTime)
	if(throttledCall != null)
	{
		throttledCall
	}
	else
	{
		val perfTrace = PerfTrace("LLocationService", "refreshLocation", TimeUnit.MILLISECONDS)
		perfTrace.use(
{
val preference = BooleanPreference.ACCURATE_LOCATION
			val boolean = preference.get(context)
			val pair = LLocationService.makeProviders(context)

			LLocationService.obtainLocation(
				pair.first, boolean, true,
				perfTrace, pair.second
			) ?: NoLocation
}
)
	}
}
