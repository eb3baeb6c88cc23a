/*
 * Supplies DayDetailsActivity's speech: the first call creates a TtsHelper and stores it on the
 * activity, and later calls reuse it, each time in a new TtsWrapper.
 */
package pl.bralavia.funnyweather.support

import app.util2.TtsHelper
import pl.bralavia.funnyweather.cards.TtsWrapper

/** Gives DayDetailsActivity's text-to-speech, creating the TtsHelper on first use. */
class DayDetailsTtsProvider(private val activity: DayDetailsActivity) : () -> TtsWrapper {
    override fun invoke(): TtsWrapper {
        var helper = activity.ttsHelper
        if (helper == null) {
            helper = TtsHelper(activity)
            activity.ttsHelper = helper
        }
        return TtsWrapper(helper, "DayDetailsActivity")
    }
}
