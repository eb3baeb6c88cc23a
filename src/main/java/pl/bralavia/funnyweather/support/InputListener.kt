package pl.bralavia.funnyweather.support

import app.dialog.DialogBuilder
import app.dialog.OnInputSubmitListener

/**
 * Input listener of the account dialogs. Their positive button reads the field itself, so the
 * text is not kept here; the listener is what makes the dialog check the input as it is typed.
 */
class InputListener : OnInputSubmitListener {
    override fun onTextEntered(dialog: DialogBuilder, input: String) {}
}
