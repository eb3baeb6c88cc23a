/*
 * Runs one location lookup and maps every outcome to a LocationResult. Without permission it
 * returns NoLocation at once. Otherwise a non-null result from checkCached wins, and only when
 * that is null are providers built and obtainLocation run inside a timed trace. Exceptions other
 * than cancellation are logged and become NoLocation.
 */
package app.location

import app.log.Logger2
import app.prefs.BooleanPreference
import app.util2.PerfTrace
import com.google.android.gms.common.api.ApiException
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import pl.bralavia.funnyweather.support.LApplication

internal suspend fun LLocationService.getLocationImpl(application: LApplication, partialUpdate: Boolean): LocationResult
{
	val applicationContext = application.applicationContext
	return when
	{
		!LLocationService.hasLocationPermission(applicationContext) ->
		{
			 NoLocation
		}
		else -> try
		{
			// Active (partialUpdate) calls pass the last fix time to the throttle check, and
			// passive calls pass 0.
			val throttledCall = LLocationService.checkCached("get${if(partialUpdate) "Active" else "Passive"}Location", if(partialUpdate) LLocationService.lastFixTime else 0L)
			if(throttledCall != null){
				throttledCall
			}
			else
			{
				val perfTrace = PerfTrace("LLocationService", if (partialUpdate) "refreshLocation" else "getPassiveLocation", TimeUnit.MILLISECONDS)
				perfTrace.use({
					val boolean = BooleanPreference.ACCURATE_LOCATION.get(applicationContext)
					val pair = LLocationService.makeProviders(applicationContext)
					// A null from obtainLocation still yields a result, NoLocation.
					LLocationService.obtainLocation(pair.first, boolean, partialUpdate, perfTrace, pair.second) ?: NoLocation
				})
			}
		}
		catch(e: Exception)
		{
			// Rethrown so cancelling the coroutine propagates instead of turning into NoLocation.
			if(e is CancellationException){
				throw e
			}
			Logger2.warn("LLocationService", "getLocationImpl: ", e)
			// Of the API failures only status 10 (developer error) is reported
			if(e !is ApiException || e.statusCode == 10){
				Logger2.reportException(true, e)
			}
			NoLocation
		}
	}
}
