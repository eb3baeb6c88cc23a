package app.background

import pl.bralavia.funnyweather.llocation.LLocation
import pl.bralavia.funnyweather.support.PlacePickerActivity

/**
 * Finishes the place picker with the picked location. A null [resolved] (names could not be
 * resolved) falls back to [picked], and the flag tells the activity whether names were found.
 */
class PlacePickedRunnable(
    private val activity: PlacePickerActivity,
    private val resolved: LLocation?,
    private val picked: LLocation
) : Runnable {

    override fun run() {
        activity.finishWithLocation(resolved ?: picked, resolved != null)
    }
}
