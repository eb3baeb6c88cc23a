/*
 * Supplies SystemClock.elapsedRealtime as a callable clock that includes deep-sleep time.
 */
package app.util4

import android.os.SystemClock

internal object ElapsedRealtimeRef :
  Function0<Long> {
  override fun invoke(): Long {
    return SystemClock.elapsedRealtime()
  }
}
