package pl.bralavia.funnyweather.support

import android.app.Dialog
import android.view.View
import android.widget.AdapterView

/**
 * Order (kind 0) and type (kind 1) spinners of the phrases filter dialog. The other spinners
 * depend on them, so a new choice is stored and the dialog is filled again.
 */
class SpinnerSelectListener(
    private val activity: PhrasesActivity,
    private val dialog: Dialog,
    private val kind: Int
) : AdapterView.OnItemSelectedListener {

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        val mode = activity.filteringMode
        when (kind) {
            0 -> {
                if (mode.orderIndex == position) return
                mode.orderIndex = position
            }
            else -> {
                if (mode.typeIndex == position) return
                mode.typeIndex = position
                // The parameter array changes with the type, so the old position means nothing.
                mode.valueIndex = 0
            }
        }
        activity.setupFilterDialog(dialog)
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
    }
}
