/*
 * Handles the two buttons of the phrase filter dialog. Kind 0 resets every filtering index to zero
 * and rebuilds the still-open dialog. Any other kind logs an "applied" analytics event, reloads
 * the phrases and closes the dialog.
 */
package pl.bralavia.funnyweather.support

import android.app.AlertDialog
import android.view.View
import analytics.AnalyticsEvents
import pl.bralavia.funnyweather.AnalyticsLogger

class FilterClickListener(
    @JvmField val activity: PhrasesActivity,
    @JvmField val dialog: AlertDialog,
    @JvmField val kind: Int,
) : View.OnClickListener {

    override fun onClick(button: View?) {
        when (kind) {
            0 -> {
                // THIS RESET ALL INDEXES TO ZERO - ALL ADAPTER ITEM AND VALUE TYPE
                val mode = activity.filteringMode
                mode.orderIndex = 0
                mode.typeIndex = 0
                mode.timeIndex = 0
                mode.valueIndex = 0
                mode.sortIndex = 0
                // Setup runs again after the zeroing, so the dialog is rebuilt from the reset mode
                // instead of being closed.
                activity.setupFilterDialog(dialog)
            }
            else -> {
                AnalyticsLogger.instance
                    .let { AnalyticsEvents.log(it, "Phrases Filtering", "applied") }
                // The phrases are reloaded before the dialog is dismissed.
                activity.refreshPhrases()
                dialog.dismiss()
            }
        }
    }
}
