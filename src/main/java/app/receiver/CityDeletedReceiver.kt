package app.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import pl.bralavia.funnyweather.support.MainActivity
import pl.bralavia.funnyweather.support.MainActivityResumeRunnable

/** Rebuilds MainActivity's city list in the drawer when the updater deleted a saved city. */
class CityDeletedReceiver(private val activity: MainActivity) : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        if (TextUtils.equals(intent.action, "pl.bralavia.funnyweather.action.city_deleted")) {
            val runnable = MainActivityResumeRunnable(activity, 4)
            // Before the options menu exists the runnable is queued in pendingActions, which run
            // once the menu is created (refreshing the cities needs the menu items).
            if (activity.menuReady) {
                runnable.run()
            } else {
                activity.pendingActions.add(runnable)
            }
        }
    }
}
