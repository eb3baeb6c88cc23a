/*
 * Sets up logging for the application inside a performance trace: it attaches the log file to the
 * logger, watches the default preferences file and installs a global error handler, then logs the
 * start line.
 */
package pl.bralavia.funnyweather

import app.util4.ReflectionTypes
import config.ConfigSource
import app.dispatch.LogListenerRegistration
import app.log.LogFile
import app.log.Logger2
import pl.bralavia.funnyweather.support.LApplication
import app.util2.PerfTrace

class AppInitLambda(
    private val app: BaseApplication,
) {
    suspend operator fun invoke(config: ConfigSource) {
        PerfTrace((app as LApplication).tag, "thr_llog_init", null).use {
            val logInstance = LogFile.getInstance(app)
            // The registration is posted to the logger's handler, so it runs later, not before
            // this method returns.
            Logger2.handler.post(LogListenerRegistration(logInstance))
            PrefChangeListener.register(app.prefs, app.packageName + "_preferences")
            @Suppress("UNCHECKED_CAST")
            ReflectionTypes.errorHandler = MenuVisibilityConsumer() as java.util.function.Consumer<Throwable>
            Logger2.info((app as LApplication).tag, "Starting funnyweather v.200151599")
        }
    }
}
