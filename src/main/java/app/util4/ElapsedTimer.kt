package app.util4

import kotlinx.coroutines.delay

/**
 * startMillis is volatile, so a reset from another thread is seen by later elapsedMillis calls.
 */
class ElapsedTimer internal constructor(
  @Volatile var startMillis: Long,
  val timeMillisSupplier: Function0<Long>
) {

  /**
   * Uses elapsedRealtime as the clock and the current elapsedRealtime as the start point.
   */
  constructor() : this(ElapsedRealtimeRef.invoke(), ElapsedRealtimeRef)

  /**
   * Returns milliseconds elapsed since [startMillis].
   */
  fun elapsedMillis(): Long {
    // With start 1000 and clock 1600 this gives 600. When more than millis has passed,
    // awaitElapsed delays a non-positive amount and returns at once.
    return timeMillisSupplier() - startMillis
  }

  /**
   * Await for the specified amount of time, minus elapsed time.
   */
  suspend fun awaitElapsed(millis: Long) =
    delay(millis - elapsedMillis())

}
