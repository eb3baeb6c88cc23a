/*
 * Listens to one spinner in the PhrasesActivity filter dialog: kind 0 picks the order, any other
 * kind picks the type. A new selection is written into the activity's filteringMode, and the
 * dialog is then rebuilt through setupFilterDialog.
 */
package pl.bralavia.funnyweather.support

import android.app.Dialog
import android.view.View
import android.widget.AdapterView

class SpinnerSelectListener(
    @JvmField val activity: PhrasesActivity,
    @JvmField val dialog: Dialog,
    @JvmField val kind: Int,
) : AdapterView.OnItemSelectedListener {

    private fun resetOrder(view: AdapterView<*>?) {

    }

    private fun resetType(view: AdapterView<*>?) {

    }

    override fun onItemSelected(
        view: AdapterView<*>?,
        selectedView: View?,
        position: Int,
        id: Long,
    ) {
        when (kind) {
            0 -> {
                @Suppress("UNUSED_VARIABLE")
                val mode = activity.filteringMode
                // Nothing happens when the spinner reports the position already stored, so the
                // dialog is rebuilt only on a real change.
                if (position != mode.orderIndex) {
                    mode.orderIndex = position
                    activity.setupFilterDialog(dialog)
                }
            }
            else -> {
                @Suppress("UNUSED_VARIABLE")
                val mode = activity.filteringMode
                if (position != mode.typeIndex) {
                    mode.typeIndex = position
                    // The value choices depend on the type, so a new type starts again at its
                    // first value.
                    mode.valueIndex = 0
                    activity.setupFilterDialog(dialog)
                }
            }
        }
    }

    override fun onNothingSelected(view: AdapterView<*>?) {
        when (kind) {
            0 -> {
            }
            else -> {
            }
        }
    }
}
