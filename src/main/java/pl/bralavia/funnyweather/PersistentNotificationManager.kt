/*
 * Keeps the persistent weather notification in step with an enabled flag that is written under one
 * mutex. Enable requests either run processChange directly or launch it on the application scope.
 * processChange reschedules syncs, and then, if the stored flag is set, it requests a one-time
 * sync; otherwise it cancels the sync alarm and notification 21. Weather updates post the
 * notification only while enabled, and they switch it off once the notifFail preference is set.
 */
package pl.bralavia.funnyweather

import android.app.NotificationManager
import android.content.SharedPreferences
import androidx.core.content.ContextCompat
import androidx.preference.PreferenceManager
import app.log.Logger2
import app.util2.AppUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import logging.LogLevel
import pl.bralavia.funnyweather.lfweather.LFWeather
import pl.bralavia.funnyweather.support.LApplication
import pl.bralavia.funnyweather.update.Arguments
import pl.bralavia.funnyweather.update.SyncType
import pl.bralavia.funnyweather.support.WeatherSyncScheduler
import reporting.ErrorReporter

class PersistentNotificationManager(val application: LApplication) {

    // Read by PersistentNotificationLambda, which builds and posts the notification.
    val notificationManager: NotificationManager
    /**
     * notifFail is read from these default preferences.
     */
    val preferences: SharedPreferences
    private val scope: CoroutineScope

    /**
     * processChange branches on this stored value, not on its own parameter.
     */
    private var enabled: Boolean = false

    private val mutex = Mutex()

    init {
        // Construction fails if the NotificationManager service is unavailable.
        notificationManager = ContextCompat.getSystemService(application, NotificationManager::class.java) ?: run {
            throw IllegalStateException("Missing system service: " + NotificationManager::class.java.name)
        }
        preferences = PreferenceManager.getDefaultSharedPreferences(application)
        scope = application.scope
    }

    /**
     * Leaves the stored flag unchanged, so the branch follows the last stored value.
     */
    suspend fun setEnabledSuspend(enabled: Boolean) {
        mutex.withLock<Unit> {
            this@PersistentNotificationManager.processChange(enabled)
        }
    }

    fun postEnabledChange(enabled: Boolean) {
        scope.launch {
            // The flag is stored and the lock released before setEnabledSuspend locks again, since
            // Mutex is not reentrant.
            mutex.withLock { this@PersistentNotificationManager.enabled = enabled }
            setEnabledSuspend(enabled)
        }
    }

    suspend fun setEnabled(enabled: Boolean, update: Boolean) {
        mutex.withLock {
			// A repeated value returns without launching any work.
			if (this@PersistentNotificationManager.enabled == enabled) {
                return
            }
            this@PersistentNotificationManager.enabled = enabled
            // Launched so the lock is not held during processChange; update selects the sync
            // reason, not the branch.
            scope.launch {
                processChange(update)
            }
        }
    }

    suspend fun updateWeather(weather: LFWeather) {
        mutex.withLock {
            if (!enabled) return
            if (!preferences.getBoolean("notifFail", false)) {
                // Posting runs while the mutex is still held, so enable changes wait for it to
                // finish.
                withContext(Dispatchers.Default) {
                    PersistentNotificationLambda(this@PersistentNotificationManager, weather).invoke(this)
                }

            } else {
                // file a bug repot
				ErrorReporter.report(
					LogLevel.FRAMEWORK_ERROR,
                    "PersistentNotification",
                    "updateWeather: notification disabled due to a system bug"
				)
                // Cleared under this lock; the launched postEnabledChange waits for the lock to be
                // released before it cancels the notification.
                enabled = false
                postEnabledChange(false)
            }
        }
    }

    fun processChange(enabled: Boolean) {
        // Example: setEnabled(true, false) stores true, reschedules with false, takes the enabling
        // branch, and requests a sync with reason PERSISTENT_NOTIFICATION.
        AppUtils.rescheduleSync(application, enabled)
        if (this.enabled) {
            Logger2.info("PersistentNotification", "onChanged: enabling")

            WeatherSyncScheduler.requestOneTimeSync(
                application,
                Arguments(
                    SyncType.SYNC,
                    when (enabled) {
                        true ->
                            LocationInfo.PERSISTENT_NOTIFICATION_SETTING_CHANGED
                        else ->
                            LocationInfo.PERSISTENT_NOTIFICATION
                    },
                    Location2.CURRENT_LOCATION
                )
            )
        } else {
            Logger2.info("PersistentNotification", "onChanged: disabling")

            AppUtils.getAlarmManager(application)
                .cancel(AppUtils.buildSyncPendingIntent(application, 0))
            notificationManager.cancel(21)
        }
    }

    companion object {
        /**
         * Built once on first access, from LApplication.instance.
         */
        val lazyHolder = lazy {
            PersistentNotificationManager(LApplication.instance)
        }
    }
}
