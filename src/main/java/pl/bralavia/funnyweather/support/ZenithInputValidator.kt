package pl.bralavia.funnyweather.support

import android.content.DialogInterface
import app.astro.ZenithDefaults
import app.dialog.DialogBuilder
import app.dialog.OnInputSubmitListener

/**
 * Input listener of the custom zenith dialog: the apply button is enabled only while the text is
 * an angle from 0 to [ZenithDefaults.MAX_CUSTOM_DEGREES].
 */
class ZenithInputValidator : OnInputSubmitListener {

    override fun onTextEntered(dialog: DialogBuilder, input: String) {
        dialog.ensureBuilt()
        val positiveButton = dialog.dialog?.getButton(DialogInterface.BUTTON_POSITIVE) ?: return
        val valid = parseAngle(input) != null
        positiveButton.isEnabled = valid
        positiveButton.isClickable = valid
    }

    companion object {
        /** The angle in [text] (a comma also counts as decimal separator), or null when invalid. */
        @JvmStatic
        fun parseAngle(text: String?): Float? {
            val value = text?.trim()?.replace(',', '.')?.toFloatOrNull() ?: return null
            return if (value >= 0f && value <= ZenithDefaults.MAX_CUSTOM_DEGREES) value else null
        }
    }
}
