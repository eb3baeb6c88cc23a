package app.util4

import android.os.SystemClock

/**
 * Supplies [SystemClock.uptimeMillis] as a time source.
 */
internal object UptimeMillisRef : Function0<Long> {
  /**
   * @return returns milliseconds since system boot, not counting time spent in deep sleep.
   */
  override fun invoke(): Long {
    // This clock pauses in deep sleep, so intervals that span sleep come out shorter than wall
    // time.
    return SystemClock.uptimeMillis()
  }
}
