package pl.bralavia.funnyweather

import app.util4.ReflectionTypes
import config.ConfigSource
import app.dispatch.ActionRunner
import app.log.Logger2
import pl.bralavia.funnyweather.support.LApplication
import app.util2.PerfTrace

class AppInitLambda(
    private val app: BaseApplication,
) {
    suspend operator fun invoke(config: ConfigSource) {
        // use closes the trace even if a step inside throws.
        PerfTrace((app as LApplication).tag, "thr_llog_init", null).use {
            val logInstance = com.google.common.util.concurrent.A_2.i(app)
            Logger2.handler.post(ActionRunner(logInstance, 11))
            // The error handler is installed before the first log line is written.
            ReflectionTypes.errorHandler = MenuVisibilityConsumer()
            Logger2.info((app as LApplication).tag, "Starting funnyweather v.200151599")
        }
    }
}
