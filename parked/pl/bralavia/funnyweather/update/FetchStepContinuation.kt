/*
 * Obtains the location for an update and, when it has coordinates but no name, resolves the name
 * on the IO dispatcher. If resolution yields null, it falls back to the unnamed location.
 */
package pl.bralavia.funnyweather.update

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.log.Logger2
import app.util2.PerfTrace
import pl.bralavia.funnyweather.llocation.LLocation

class FetchStepContinuation(
    @JvmField val notices: Notices,
    @JvmField val perfTrace: PerfTrace
) : suspend (CoroutineScope) -> LLocation? {
    override suspend fun invoke(scope: CoroutineScope): LLocation? {
        try {
            val location: LLocation? = Notices.obtainLLocation(this.notices, this.notices.appInBackground)
            if (location != null) {
                if (location.name == null && location.hasCoordinates()) {
                    Logger2.warn("WeatherUpdaterService", "handleSync: location has no name. Trying to resolve")
                    val resolved: Any? = withContext(Dispatchers.IO, ResolveLocationNameLambda(location))
                    // A non-null result that is not an LLocation would throw ClassCastException
                    // here.
                    return resolved as LLocation? ?: location
                }
            }
            return location
        }
        finally {
            // The perf trace records the llocation section on every exit, including early returns
            // and exceptions.
            this.perfTrace.recordSection("llocation")
        }
    }
}
