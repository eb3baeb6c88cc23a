/*
 * Reacts only when the exact-alarm permission state changes on Android 12 or later: it launches a
 * named coroutine on the application scope that restores alarms with force set. Any other intent,
 * or a null one, is ignored.
 */
package pl.bralavia.funnyweather.support

import android.annotation.TargetApi
import android.app.AlarmManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.launch
import app.platform.isAndroid12OrLater
import reporting.ErrorReporter

@TargetApi(Build.VERSION_CODES.S)
class ExactAlarmPermissionReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent?) {
        if (intent?.action == AlarmManager.ACTION_SCHEDULE_EXACT_ALARM_PERMISSION_STATE_CHANGED && isAndroid12OrLater()) {
            val application = ErrorReporter.application()
            application.appScope.launch(CoroutineName("ExactAlarmPermissionReceiver")) {
                application.restoreAlarms(force = true)
            }
        }
    }

    companion object {
        /**
         * Process-wide flag, exposed to Java as a static field through JvmField; it starts false.
         */
        @JvmField
        var isRegistered: Boolean = false
    }
}
