/*
 * Runs core startup inside a perf trace span. runAppInit is launched as a child job in the given
 * scope, while the calling coroutine migrates location data, waits for two config sources, updates
 * the boot receiver and registers two cleanup tasks.
 */
package pl.bralavia.funnyweather.support

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import pl.bralavia.funnyweather.LocationHelper
import pl.bralavia.funnyweather.WeatherDataCleaner2
import pl.bralavia.funnyweather.asyncinit.AsyncInitManager
import app.prefs.BooleanPreference
import config.ConfigSource
import app.util2.PerfTrace

internal class CoreInitLambda(
    private val app: LApplication,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        PerfTrace(app.tag, "thr_core_init")
            .use {

                val initJob = scope.launch {
                    runAppInit(app)
                }

                LocationHelper.ensureMigration(app)

                AsyncInitManager.awaitNested(ConfigSource.LCORE, ConfigSource.LBLLNG_CACHED)

                synchronized(LBootReceiver::class.java) {
                    // needLazy is true as soon as any one of the three notification switches is
                    // on, and false only when all three are off.
                    val needLazy = (BooleanPreference.NOTIF_SWITCH_PERSISTENT.get(app.prefs)
                            || BooleanPreference.NOTIF_SWITCH_MORNING.get(app.prefs)
                            || BooleanPreference.NOTIF_SWITCH_EVENING.get(app.prefs))

                    LBootReceiver.update(app, needLazy)
                }

                CleanupWorker.registerCleaner(
                    "WeatherDataCleaner",
                    WeatherDataCleaner2.CLEANUP_ALT
                )
                CleanupWorker.registerCleaner(
                    "LLogCleaner",
                    WeatherDataCleaner2.CLEANUP
                )

                // Joining last keeps the trace span open until runAppInit also finishes, and
                // invoke returns only after both paths are done.
                initJob.join()
            }
    }
}
