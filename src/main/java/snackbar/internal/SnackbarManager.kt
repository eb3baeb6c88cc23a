package snackbar.internal

import android.os.Handler
import android.os.Looper
import android.os.Message
import java.lang.ref.WeakReference

/** One queued or showing snackbar; the callback is weak so a dropped snackbar is not kept. */
class SnackbarRecord(@JvmField var duration: Int, callback: SnackbarManagerCallback) {
    @JvmField
    val callback: WeakReference<SnackbarManagerCallback> = WeakReference(callback)
    @JvmField
    var paused = false

    fun isSnackbar(callback: SnackbarManagerCallback?): Boolean = callback != null && this.callback.get() === callback
}

/**
 * Queue of the app's snackbars: at most one is shown ([current]) and one waits ([next]). The
 * fields are read and changed only while holding [lock]; timeouts run on the main looper.
 */
object SnackbarManager {

    const val LENGTH_INDEFINITE = -2
    const val LENGTH_SHORT = -1
    const val LENGTH_LONG = 0

    private const val MSG_TIMEOUT = 0
    private const val SHORT_DURATION_MS = 1500L
    private const val LONG_DURATION_MS = 2750L

    @JvmField
    val lock = Any()

    @JvmField
    var current: SnackbarRecord? = null

    @JvmField
    var next: SnackbarRecord? = null

    @JvmField
    val handler = Handler(Looper.getMainLooper()) { message ->
        if (message.what == MSG_TIMEOUT) {
            handleTimeout(message.obj as SnackbarRecord)
            true
        } else {
            false
        }
    }

    fun isCurrent(callback: SnackbarManagerCallback?): Boolean = current?.isSnackbar(callback) == true

    fun isNext(callback: SnackbarManagerCallback?): Boolean = next?.isSnackbar(callback) == true

    fun isCurrentOrNext(callback: SnackbarManagerCallback?): Boolean = synchronized(lock) {
        isCurrent(callback) || isNext(callback)
    }

    /** Promotes [next] to [current] and asks it to show; a collected snackbar leaves nothing current. */
    fun showNext() {
        val record = next ?: return
        current = record
        next = null
        val callback = record.callback.get()
        if (callback != null) {
            callback.show()
        } else {
            current = null
        }
    }

    /**
     * Asks the record's snackbar to dismiss with [event]. Returns false when the snackbar was
     * already collected, so the caller can show the next one at once.
     */
    fun cancel(record: SnackbarRecord?, event: Int): Boolean {
        val callback = record?.callback?.get() ?: return false
        handler.removeCallbacksAndMessages(record)
        callback.dismiss(event)
        return true
    }

    /** Starts the timeout of a shown snackbar; indefinite ones never time out. */
    fun scheduleTimeout(record: SnackbarRecord?) {
        if (record == null || record.duration == LENGTH_INDEFINITE) return
        val durationMs = when {
            record.duration > 0 -> record.duration.toLong()
            record.duration == LENGTH_SHORT -> SHORT_DURATION_MS
            else -> LONG_DURATION_MS
        }
        handler.removeCallbacksAndMessages(record)
        handler.sendMessageDelayed(Message.obtain(handler, MSG_TIMEOUT, record), durationMs)
    }

    /** Called once the snackbar is on screen, so its timeout starts. */
    fun onShown(callback: SnackbarManagerCallback) {
        synchronized(lock) {
            if (isCurrent(callback)) scheduleTimeout(current)
        }
    }

    /** Stops the timeout of the current snackbar while the user touches it. */
    fun pause(callback: SnackbarManagerCallback) {
        synchronized(lock) {
            val record = current
            if (record != null && isCurrent(callback) && !record.paused) {
                record.paused = true
                handler.removeCallbacksAndMessages(record)
            }
        }
    }

    /** Restarts a timeout stopped by [pause]. */
    fun resume(callback: SnackbarManagerCallback) {
        synchronized(lock) {
            val record = current
            if (record != null && isCurrent(callback) && record.paused) {
                record.paused = false
                scheduleTimeout(record)
            }
        }
    }

    private fun handleTimeout(record: SnackbarRecord) {
        synchronized(lock) {
            if (current === record || next === record) {
                cancel(record, SnackbarCallback.DISMISS_EVENT_TIMEOUT)
            }
        }
    }
}
