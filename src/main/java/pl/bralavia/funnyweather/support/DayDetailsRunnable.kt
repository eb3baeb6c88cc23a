/*
 * Calls back into DayDetailsActivity: code 0 refreshes the ad cards, any other code reports the
 * screen fully drawn.
 */
package pl.bralavia.funnyweather.support

class DayDetailsRunnable(
    val activity: DayDetailsActivity,
    val action: Int
) : Runnable {

    override fun run() {
        when(action) {
            0 -> activity.adCards.refresh()
            else -> activity.reportFullyDrawn()
        }
    }
}
