package app.ideas

import kotlinx.coroutines.flow.FlowCollector
import pl.bralavia.funnyweather.UiState
import pl.bralavia.funnyweather.shared.R
import pl.bralavia.funnyweather.support.RatingView
import app.util2.ToastLength

/**
 * Collects the feedback sender's [UiState] for [ratingView]: the user's answer to the "send a bug
 * report?" dialog is consumed once, and a refusal gets the "won't bother you" toast.
 */
class DialogChoiceCollector(val ratingView: RatingView) : FlowCollector<Any?> {

    override suspend fun emit(value: Any?) {
        val prompt = (value as UiState).dialogEvent
        if (prompt != null && prompt.pending) {
            // The flag is cleared first, so a re-emitted state does not show the toast again.
            // Silent prompts are consumed without a toast.
            prompt.pending = false
            if (!prompt.silent) {
                ToastLength.show(ratingView.activity, R.string.dont_bother_me, ToastLength.LENGTH_LONG)
            }
        }
    }
}
