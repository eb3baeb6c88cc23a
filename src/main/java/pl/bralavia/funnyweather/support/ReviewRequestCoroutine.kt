package pl.bralavia.funnyweather.support

import app.ideas.DialogChoiceCollector
import app.util4.StateHolder

/**
 * States reach ratingView one at a time in emission order. Cancelling the caller's scope is the
 * only way to stop.
 */
suspend fun reviewRequestCoroutine(stateHolder: StateHolder, ratingView: RatingView) {
    // Never returns: the flow is collected for as long as the coroutine lives
    stateHolder.stateRef.collect(DialogChoiceCollector(ratingView))
}
