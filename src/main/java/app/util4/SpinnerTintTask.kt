package app.util4

import android.content.res.ColorStateList
import android.graphics.drawable.ColorDrawable
import android.widget.Spinner
import android.widget.TextView

/**
 * Colours a spinner: the shown item's text and the arrow in [textColor], the drop-down in
 * [backgroundColor]. Posted to the spinner, since its selected item view exists only after layout.
 */
class SpinnerTintTask(
    private val backgroundColor: Int,
    private val textColor: Int,
    private val spinner: Spinner
) : Runnable {

    override fun run() {
        (spinner.selectedView as? TextView)?.setTextColor(textColor)
        spinner.setPopupBackgroundDrawable(ColorDrawable(backgroundColor))
        spinner.backgroundTintList = ColorStateList.valueOf(textColor)
    }
}
