package pl.bralavia.funnyweather.support

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import kotlinx.coroutines.launch

/**
 * Starts the app after a reboot so that its init stages restore the notifications and alarms. It stays enabled
 * only while a notification switch is on ([update]).
 */
class LBootReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != Intent.ACTION_BOOT_COMPLETED) return
        val pending = goAsync()
        LApplication.instance.appScope.launch {
            try {
                bootInit()
            } finally {
                pending.finish()
            }
        }
    }

    companion object {
        fun update(context: Context, enabled: Boolean) {
            val state = if (enabled) PackageManager.COMPONENT_ENABLED_STATE_ENABLED
            else PackageManager.COMPONENT_ENABLED_STATE_DISABLED
            context.packageManager.setComponentEnabledSetting(
                ComponentName(context, LBootReceiver::class.java), state, PackageManager.DONT_KILL_APP
            )
        }
    }
}
