package startup

import kotlinx.coroutines.launch
import pl.bralavia.funnyweather.StartupCleanupCoroutine
import pl.bralavia.funnyweather.asyncinit.AsyncInitManager
import pl.bralavia.funnyweather.support.AppInitCoroutine2
import pl.bralavia.funnyweather.support.AppInitCoroutine3
import pl.bralavia.funnyweather.support.BillingInitCoroutine
import pl.bralavia.funnyweather.support.LApplication
import pl.bralavia.funnyweather.support.NotificationInitCoroutine
import pl.bralavia.funnyweather.support.RemoteConfigInit
import pl.bralavia.funnyweather.support.RemoteConfigRefresher
import pl.bralavia.funnyweather.support.delayedInitCoroutine
import config.ConfigSource

/**
 * Starts the application's own init stages from attachBaseContext; BaseApplication.onCreate starts the common
 * ones (LLOG, ERREG, LORI, LCORE, LLOG_CENSOR, MISC). Each stage runs once, off the main thread, and the
 * stages wait for one another through AsyncInitManager.
 */
object AppStarter {
    /** [flag]: attachBaseContext passes false, and nothing in the app passes true, so it selects nothing here. */
    fun start(app: LApplication, flag: Boolean) {
        AsyncInitManager.scheduleInit(ConfigSource.LBLLNG_CACHED) { AppInitCoroutine2(app).invoke(it) }
        AsyncInitManager.scheduleInit(ConfigSource.REMOTE_CONFIG) { with(RemoteConfigInit()) { it.invoke() } }
        AsyncInitManager.scheduleInit(ConfigSource.LBLLNG) { BillingInitCoroutine(app).invoke(it) }
        AsyncInitManager.scheduleInit(ConfigSource.NOTIFICATIONS) { NotificationInitCoroutine(app).invoke(it) }
        app.appScope.launch {
            AppInitCoroutine3(app).invoke(ConfigSource.LCORE)
        }
        app.appScope.launch { RemoteConfigRefresher(app).run() }
        app.appScope.launch { delayedInitCoroutine(app, app.tag) }
        app.appScope.launch {
            AsyncInitManager.await(ConfigSource.LCORE)
            StartupCleanupCoroutine(app).run(this)
        }
    }
}
