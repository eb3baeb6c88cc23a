package pl.bralavia.funnyweather.support

import app.platform.isAndroid8OrLater
import config.ConfigSource
import pl.bralavia.funnyweather.PersistentNotificationManager
import pl.bralavia.funnyweather.asyncinit.AsyncInitManager
import app.prefs.BooleanPreference
import app.util2.PerfTrace
import app.util2.AppUtils

internal class NotificationInitCoroutine(private val application: LApplication) {
    suspend operator fun invoke(configSource: ConfigSource?) {
        PerfTrace(application.tag, "thr_notif_init").use {
            // Channels are created first, before waiting on LCORE.
            if (isAndroid8OrLater()) {
                AppUtils.createNotificationChannels(application)
            }
            // Waits for LCORE before the persistent notification is touched.
            AsyncInitManager.awaitNested(configSource, ConfigSource.LCORE)

            // The call is recorded on the trace stack of the init source, if there is one
            val stack = if (configSource == null) null else AsyncInitManager.traces[configSource]!!.stack
            stack?.push(
                StackTraceElement("PersistentNotificationManager", "setEnabledSuspending", "PersistentNotificationManager", -1)
            )
            try {
                PersistentNotificationManager.lazyHolder.value.setEnabled(
                    BooleanPreference.NOTIF_SWITCH_PERSISTENT.get(application.prefs), false
                )
            } finally {
                stack?.pollFirst()
            }

            // Alarms are scheduled only after LBLLNG_CACHED is awaited.
            AsyncInitManager.awaitNested(configSource, ConfigSource.LBLLNG_CACHED)

            val lcoreConfig = application.lastUpdate
            // The second argument is true when the last update came from a version code below
            // 200151599 (this one). With no record it counts as 0, giving true. The third is true
            // when lprState is set.
            AppUtils.scheduleSyncAlarms(
                application,
                200151599 > (lcoreConfig?.fromVersion ?: 0),
                application.lprState != null
            )
        }
    }
}
