package pl.bralavia.funnyweather.support

import compat.isAndroid8OrLater
import initstate.ConfigSource
import pl.bralavia.funnyweather.PersistentNotificationManager
import pl.bralavia.funnyweather.asyncinit.AsyncInitManager
import app.prefs.BooleanPreference
import utils.beginSection
import utils.createNotificationChannels
import utils.scheduleSyncAlarms

internal class NotificationInitCoroutine(private val application: LApplication) {
    suspend operator fun invoke(configSource: ConfigSource?) {
        val m1 = application
        beginSection(m1.tag, "thr_notif_init").use {
            // Channels are created first, before waiting on LCORE.
            if (isAndroid8OrLater()) {
                createNotificationChannels(m1)
            }
            // Waits for LCORE before the persistent notification is touched.
            AsyncInitManager.awaitNested(configSource, ConfigSource.LCORE)

            // The call is recorded on the trace stack of the init source, if there is one
            val stack = if (configSource == null) null else AsyncInitManager.traces[configSource]!!.stack
            stack?.push(
                StackTraceElement("PersistentNotificationManager", "setEnabledSuspending", "PersistentNotificationManager", -1)
            )
            try {
                PersistentNotificationManager.getInstance().setEnabledSuspending(
                    BooleanPreference.NOTIF_SWITCH_PERSISTENT[m1.prefs], false
                )
            } finally {
                stack?.pollFirst()
            }

            // Alarms are scheduled only after LBLLNG_CACHED is awaited.
            AsyncInitManager.awaitNested(configSource, ConfigSource.LBLLNG_CACHED)

            val lcoreConfig = m1.lCoreConfig
            // The second argument is true when batteryThreshold is below 200151599. With no config
            // it counts as 0, giving true. The third is true when lprState is set.
            scheduleSyncAlarms(
                m1,
                200151599 > (lcoreConfig?.batteryThreshold ?: 0),
                m1.lprState != null
            )
        }
    }
}
