/*
 * On either of two editor action ids, or on an Enter key-down, the typed text goes to the dialog's
 * setColorFromHex and the keyboard is hidden. Returning true consumes the event, while false
 * leaves it to the default handling.
 */
package pl.bralavia.funnyweather.support

import android.view.KeyEvent
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import app.compat.ContextServices
import checks.Checks

/** Applies the hex code typed into a [ColorPickerDialog] and hides the keyboard. */
class HexCodeActionListener(private val dialog: ColorPickerDialog) : TextView.OnEditorActionListener {

    override fun onEditorAction(v: TextView, actionId: Int, keyEvent: KeyEvent?): Boolean {
        // keyEvent is null for plain editor actions, so the safe call makes the Enter test false
        // in that case.
        if (actionId == 3 || actionId == 6 || keyEvent?.let {
                it.action == KeyEvent.ACTION_DOWN &&
                        it.keyCode == KeyEvent.KEYCODE_ENTER } == true) {
            dialog.setColorFromHex(v.text.toString())
            val context = dialog.context
            // A missing input method service is reported and thrown.
            val inputMethod = ContextServices.getSystemService(context, InputMethodManager::class.java)
                ?: Checks.missingSystemService(context, InputMethodManager::class.java)
            inputMethod.hideSoftInputFromWindow(dialog.hexCode.windowToken, 0)
            return true
        }
        return false
    }
}
