/*
 * Exposes the held application, failing with IllegalStateException while none is set, and runs
 * work on the main thread.
 */
package pl.bralavia.funnyweather

import android.os.Looper

object AppInstanceHolder {
    val instance: BaseApplication
        get() = checkNotNull(BaseApplication.appHolder.value)

    fun runOnMainThread(runnable: Runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run()
        } else {
            // Off the main thread, the work runs later, after this call has already returned.
            BaseApplication.mainHandler.post { runnable.run() }
        }
    }
}
