/*
 * Waits for the notifications and core async init, then enables exact periodic alarms in
 * preferences, reschedules sync and marks ExactAlarmPermissionReceiver as registered.
 */
package pl.bralavia.funnyweather.support

import app.work.Delay
import app.log.Logger2
import pl.bralavia.funnyweather.asyncinit.AsyncInitManager
import app.prefs.BooleanPreference
import config.ConfigSource
import app.util2.AppUtils

suspend fun restoreExactAlarms(application: LApplication) {
    val delay = 0L
    if (delay > 0) {
        Delay.delay(delay)
    }
    // Sync on AsyncInit
    AsyncInitManager.awaitAll(ConfigSource.NOTIFICATIONS, ConfigSource.LCORE)

    Logger2.info("ExactAlarmPermissionReceiver", "onReceive:")
    BooleanPreference.PERIODIC_ALARMS_EXACT.set(application.prefs, true)
    AppUtils.rescheduleSync(application, false)
    ExactAlarmPermissionReceiver.isRegistered = true
}
