package pl.bralavia.funnyweather.support

import android.content.Context
import X0.b_2
import Y0.S_2

class WorkEnqueueRunnable(
    private val context: Context,
    private val workInfo: b_2,
    private val which: Int,
): Runnable {

    override fun run() {
        // A which of 0 targets "CleanupJob"; every other value targets the periodic weather
        // updater.
        when (which) {
            0 -> S_2.a0(context).i(
                "CleanupJob", 3, workInfo
            )
            else -> S_2.a0(context).i(
                "WeatherUpdaterWorker_LWUS_periodic", 3, workInfo
            )
        }
    }
}
