/*
 * Suspends until the status stops updating, then reports whether it is LOADED_REQUIRED.
 */
package app.consent

import kotlinx.coroutines.flow.first

class ConsentStatusCheck {
    suspend fun check(): Boolean {
        return ConsentManager.stateFlow.first(NotUpdatingCheck()) == ConsentStatus.LOADED_REQUIRED
    }
}
