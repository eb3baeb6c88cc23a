package pl.bralavia.funnyweather

import android.app.Activity
import kotlinx.coroutines.CompletableDeferred

/**
 * Hands one Activity to a coroutine that waits for it: the waiting side publishes this provider
 * (FeedbackSender puts it into its UiState) and awaits [b]; the screen that sees it in the state
 * hands itself over through [attach].
 */
class ActivityProvider {
    @JvmField
    val b = CompletableDeferred<Activity>()

    fun attach(activity: Activity) {
        b.complete(activity)
    }

    /** True while no Activity has been handed over (and the wait was not cancelled). */
    fun isOngoing(): Boolean = b.isActive

    override fun toString(): String = "ActivityProvider{isOngoing=" + isOngoing() + "}"
}
