/*
 * Runs onExpired for a token 90 minutes after scheduleTimeout unless cancelTimeout comes first.
 * Each token's pending Runnable is kept in a map guarded by lock and posted to the Handler taken
 * from scheduler.
 */
package app.scheduling

import android.os.Handler
import app.core.TypedDelegate
import app.misc.ViewHandler
import app.work.CleanupContinuation
import java.util.concurrent.TimeUnit

class TimeoutScheduler(
    private val scheduler: ViewHandler,
    private val onExpired: TypedDelegate
) {

    /**
     * 90 minutes, i.e. 5,400,000 ms, passed to postDelayed.
     */
    private val timeoutMillis = TimeUnit.MINUTES.toMillis(90)
    private val pendingTimeouts = mutableMapOf<CleanupContinuation, Runnable>()
    private val lock = Any()

    public fun scheduleTimeout(token: CleanupContinuation) {
        val task = object : Runnable {
            override fun run() {
                synchronized(lock) {
                    // Identity check: if the token was scheduled again, the map now holds the
                    // newer task, and this older one must not remove it.
                    if (pendingTimeouts[token] === this) {
                        pendingTimeouts.remove(token)
                    }
                }
                onExpired.invoke(token)
            }
        }

        synchronized(lock) {
            pendingTimeouts.put(token, task)
        }

        (scheduler.handler as Handler).postDelayed(task, timeoutMillis)
    }

    public fun cancelTimeout(token: CleanupContinuation) {
        val task = synchronized(lock) {
            pendingTimeouts.remove(token)
        }

        if (task != null) {
            (scheduler.handler as Handler).removeCallbacks(task)
        }
    }
}
