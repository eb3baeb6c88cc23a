package pl.bralavia.funnyweather.support

import app.dialog.DialogBuilder
import app.dialog.OnInputSubmitListener

/**
 * Input of the name dialog of [activity]: keeps the typed text in [holder] slot 0, where the
 * confirm callback reads it.
 */
class InputCallback(
    private val activity: IdeasActivity,
    private val holder: Array<String?>
) : OnInputSubmitListener {

    override fun onTextEntered(dialog: DialogBuilder, input: String?) {
        holder[0] = input?.trim()
    }
}
