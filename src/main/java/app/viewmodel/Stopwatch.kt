package app.viewmodel

import android.os.SystemClock
import kotlinx.coroutines.delay

/** Measures from its creation on the monotonic clock. */
class Stopwatch {
    private val startMillis = SystemClock.elapsedRealtime()

    fun elapsedMillis(): Long = SystemClock.elapsedRealtime() - startMillis

    /** Suspends until at least [millis] have passed since the start (returns at once if they have). */
    suspend fun awaitAtLeast(millis: Long) {
        val left = millis - elapsedMillis()
        if (left > 0) delay(left)
    }
}
