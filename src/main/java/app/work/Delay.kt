package app.work

object Delay {
    /** Suspends the caller for [millis] without blocking its thread. */
    suspend fun delay(millis: Long) = kotlinx.coroutines.delay(millis)
}
