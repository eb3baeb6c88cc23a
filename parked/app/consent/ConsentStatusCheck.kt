package app.consent

import flows.StateFlowFactory

class ConsentStatusCheck {
    /**
     * Waits past updating states; returns true only when the settled status is LOADED_REQUIRED.
     */
    suspend fun check(): Boolean {
        return StateFlowFactory.firstMatching(
          ConsentManager.stateFlow,
          NotUpdatingCheck()) as ConsentStatus == ConsentStatus.LOADED_REQUIRED
    }
}
