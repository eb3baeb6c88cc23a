package app.dispatch2

import android.app.AlertDialog
import android.view.View
import app.dialog.DialogBuilder
import app.dialog.OnMultiChoiceListener

/**
 * The "never show again" check box of a dialog: while it is checked the positive and neutral
 * buttons are hidden.
 */
class NeverShowAgainToggle : OnMultiChoiceListener {

    override fun onMultiChoice(dialog: DialogBuilder, which: BooleanArray) {
        // The dialog must be built before its buttons can be looked up.
        dialog.ensureBuilt()
        val alertDialog = dialog.dialog!!
        val positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
        val neutralButton = alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL)
        // Only the first choice is read; when it is checked the positive and neutral buttons are
        // hidden. An empty array throws.
        val visibility = if (which[0]) View.GONE else View.VISIBLE
        positiveButton.visibility = visibility
        neutralButton.visibility = visibility
    }
}
