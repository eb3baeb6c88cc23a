/*
 * Validates a dialog's input on each text change and enables or disables the positive button to
 * match. onTextChanged checks the length against inputRange, then applies the required rule for
 * non-cancelable inputs, and marks any error on the field. It then passes the current text to the
 * input listener whether or not the text was valid. The other two callbacks do nothing.
 */
package app.dialog

import android.app.AlertDialog
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import pl.bralavia.funnyweather.shared.R

/**
 * Checks the input field of [builder] on every change: length errors, the required-field error,
 * the positive button's state, and the input listener.
 */
class InputTextWatcher(@JvmField val builder: DialogBuilder) : TextWatcher {

    override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {}

    override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
        val hello = builder
        val editable = hello.inputField!!.getText()
        var errorButton = false
        // With no range there is no length check. With min 3 and max 10, typing "ab" shows the
        // too-short error and disables the button.
        if ((hello.inputRange != null) && (charSequence != null)) {
            val currentLengthPlus = charSequence.length
            if (currentLengthPlus < hello.inputRange!!.min) {
                DialogBuilder.showInputError(
                    hello, hello.stringResolver,
                    hello.inputField, R.string.error_input_too_short, hello.inputRange!!.min
                )
                errorButton = true
            } else if (currentLengthPlus > hello.inputRange!!.max) {
                DialogBuilder.showInputError(
                    hello, hello.stringResolver, hello.inputField,
                    R.string.error_input_too_long, hello.inputRange!!.max
                )
                errorButton = true
            }
        }
        // An empty field counts as an error only when the input is not cancelable.
        if (!hello.inputCallback!!.isCancelable && TextUtils.isEmpty(editable)) {
            hello.inputField!!.error = hello.stringResolver.getCensoredString(
                hello
                    .context, R.string.error_field_required
            )
            errorButton = true
        }
        // This comes before the button lookup so that dialog is non-null. getButton may still
        // return null, which both branches below allow for.
        hello.ensureBuilt()
        val dialogButton = hello.dialog!!.getButton(AlertDialog.BUTTON_POSITIVE)
        if (!errorButton) {
            // The field's error is cleared only when every check above passed.
            hello.inputField!!.error = null
            if (dialogButton != null) {
                dialogButton.isEnabled = true
                dialogButton.isClickable = true
            }
        } else {
            if (dialogButton != null) {
                dialogButton.isClickable = false
                dialogButton.isEnabled = false
            }
        }
        // The listener gets the field's text, or an empty string when getText is null, even when
        // the input is invalid.
        hello.inputCallback!!.inputListener!!.onTextEntered(
            hello,
            editable?.toString() ?: ""
        )
    }

    override fun afterTextChanged(editable: Editable?) {}
}
