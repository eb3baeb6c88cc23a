package pl.bralavia.funnyweather.support

import android.view.View
import android.widget.AdapterView

class PhrasesSpinnerItemSelectedListener(
    private val activity: PhrasesActivity,
    private val id: Int
) : AdapterView.OnItemSelectedListener {

    override fun onItemSelected(parent: AdapterView<*>?, v: View?, pos: Int, id: Long) {
        // this.id picks the filter slot, and any id other than 0 or 1 writes sortIndex. pos is
        // stored as is.
        when (this.id) {
            0 -> {
                activity.filteringMode.valueIndex = pos
            }
            1 -> {
                activity.filteringMode.timeIndex = pos
            }

            else -> {
                activity.filteringMode.sortIndex = pos
            }
        }
    }

    /**
     * Losing the selection leaves the stored filters unchanged.
     */
    override fun onNothingSelected(parent: AdapterView<*>?) {
    }

}
