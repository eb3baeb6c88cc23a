package pl.bralavia.funnyweather

/**
 * Przekazuje nowy stan włączenia do kontrolera
 */
suspend fun PersistentNotificationManager.runToggle(enabled: Boolean) {
    // Suspends until the controller has applied the new enabled state
    setEnabledSuspend(enabled)
}
