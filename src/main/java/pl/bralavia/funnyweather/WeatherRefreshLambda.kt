/*
 * Forwards the force flag to PersistentNotificationManager.setEnabled, always with notify set to
 * true.
 */
package pl.bralavia.funnyweather

import kotlinx.coroutines.CoroutineScope

class WeatherRefreshLambda(
    private val repository: PersistentNotificationManager,
    private val force: Boolean,
) {
    private val notify: Boolean = true

    suspend operator fun invoke(scope: CoroutineScope) {
        repository.setEnabled(force, notify)
    }
}
