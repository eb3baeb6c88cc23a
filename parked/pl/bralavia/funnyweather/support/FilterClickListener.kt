package pl.bralavia.funnyweather.support

import android.app.AlertDialog
import android.view.View
import pl.bralavia.funnyweather.AnalyticsLogger

class FilterClickListener(
    @JvmField val activity: PhrasesActivity,
    @JvmField val dialog: AlertDialog,
    @JvmField val kind: Int,
) : View.OnClickListener {

    override fun onClick(button: View?) {
        // Kind 0 zeroes every index and rebuilds the dialog, which stays open. Any other kind logs
        // the event, refreshes the phrases, then dismisses.
        when (kind) {
            0 -> {
                val settings = PhrasesActivity.defaultValue
                // THIS RESET ALL INDEXES TO ZERO - ALL ADAPTER ITEM AND VALUE TYPE
                val mode = activity.filteringMode
                mode.orderIndex = 0
                mode.typeIndex = 0
                mode.secondaryIndex = 0
                mode.valueIndex = 0
                mode.tertiaryIndex = 0
                activity.setupFilterDialog(dialog)
            }
            else -> {
                val settings = PhrasesActivity.defaultValue
                AnalyticsLogger.instance
                    .logEventWithValue("Phrases Filtering", "applied")
                activity.refreshPhrases()
                dialog.dismiss()
            }
        }
    }
}
