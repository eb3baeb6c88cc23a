package util

import android.os.SystemClock

/** The clock a [Stopwatch] reads. */
enum class ClockType {
    /** SystemClock.uptimeMillis: stops in deep sleep. */
    UPTIME,
    /** SystemClock.elapsedRealtime: counts deep sleep too. */
    ELAPSED_REALTIME,
    /** System.currentTimeMillis: wall clock, may jump. */
    WALL;

    fun now(): Long = when (this) {
        UPTIME -> SystemClock.uptimeMillis()
        ELAPSED_REALTIME -> SystemClock.elapsedRealtime()
        WALL -> System.currentTimeMillis()
    }
}

/** Measures the time since [startMillis], read from [clock]. */
class Stopwatch(val startMillis: Long, val clock: ClockType) {
    fun elapsedMillis(): Long = clock.now() - startMillis
}
