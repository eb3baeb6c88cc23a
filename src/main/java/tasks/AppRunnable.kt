package tasks

import app.util2.AppUtils
import pl.bralavia.funnyweather.support.LApplication

/**
 * Work posted to the main handler; [kind] 20: after the exact-alarms setting changed, sets the sync and the
 * morning/evening alarms again in the new mode.
 */
class AppRunnable(private val kind: Int) : Runnable {
    override fun run() {
        check(kind == 20) { "Unknown kind: $kind" }
        AppUtils.rescheduleSync(LApplication.instance, false)
    }
}
