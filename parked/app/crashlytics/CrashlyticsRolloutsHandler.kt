/*
 * Copies each rollout assignment from a new rollouts state, trims its parameter value and stores
 * the list in the shared rollouts store. When the store returns true for the update, a task is
 * queued on the dispatcher with the store's current assignments.
 */
package app.crashlytics

import android.util.Log
import app.io.filter.CrashlyticsContext
import app.rollouts.RolloutAssignment
import app.rollouts.RolloutsUpdateTask
import app.rollouts.state.RolloutsState

class CrashlyticsRolloutsHandler(val crashlytics: CrashlyticsContext) {
    fun onRolloutsStateChanged(rolloutsState: RolloutsState) {
        val rolloutAssignmentList =
            rolloutsState.rolloutAssignments.map { assignment ->
                val paramValue = assignment.parameterValue
                RolloutAssignment(
                    assignment.rolloutId,
                    assignment.parameterKey,
                    if (paramValue.length > 256) paramValue.substring(
                        0,
                        256
                    ) else paramValue,
                    assignment.variantId,
                    assignment.templateVersion
                )
            }
        val crashlytics = crashlytics
        // Locking the store keeps the update and the read of assignments handed to the task
        // together.
        synchronized(crashlytics.rolloutsStore) {
            if (crashlytics.rolloutsStore.updateRolloutAssignments(rolloutAssignmentList)) {
                crashlytics.dispatcher.execute(
                    RolloutsUpdateTask(
                        0,
                        crashlytics,
                        crashlytics.rolloutsStore.rolloutAssignments
                    )
                )
            }
        }
        Log.isLoggable("FirebaseCrashlytics", 3)
    }
}
