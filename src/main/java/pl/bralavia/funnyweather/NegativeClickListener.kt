/*
 * Dialog button listener that passes the dialog and a fixed flag to a callback, whatever button
 * was clicked.
 */
package pl.bralavia.funnyweather

import app.dialog.DialogBuilder
import app.dialog.OnDialogButtonListener

class NegativeClickListener(val onNegative: (DialogBuilder, Boolean) -> Unit, val flag: Boolean) :
    OnDialogButtonListener {
    override fun onButtonClick(holder: DialogBuilder, which: Int) {
        onNegative(holder, flag)
    }
}
