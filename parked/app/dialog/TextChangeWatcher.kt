package app.dialog

import android.app.AlertDialog
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View

import androidx.appcompat.widget.d1_2

import pl.bralavia.funnyweather.shared.R
import pl.bralavia.funnyweather.support.ColorPickerDialog
import pl.bralavia.funnyweather.support.ShareWeatherActivity

/**
 * One watcher serves several targets. Kind 0 expects a DialogBuilder, 1 a d1_2, 2 a
 * ColorPickerDialog, and anything else a ShareWeatherActivity. A mismatched target throws
 * ClassCastException.
 */
class TextChangeWatcher(@JvmField val target: Any, @JvmField val kind: Int) : TextWatcher {
    /**
     * Only onTextChanged does work; the before and after callbacks are no-ops for every kind.
     */
    override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
        when (kind) {
            0 -> {}
            1 -> {}
            2 -> {}
            else -> {}
        }
    }

    override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
        when (kind) {
            0 -> {
                val hello = target as DialogBuilder
                val editable = hello.inputField!!.getText()
                var errorButton = false
                // Length limits apply only when a range was set. Text outside min to max (both
                // ends inclusive) shows one of the two length errors.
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
                // If the input cannot be cancelled, empty text is also an error, and its message
                // replaces any length message set above.
                if (!hello.inputCallback!!.isCancelable && TextUtils.isEmpty(editable)) {
                    hello.inputField!!.error = hello.stringResolver.getCensoredString(
                        hello
                            .context, R.string.error_field_required
                    )
                    errorButton = true
                }
                // Throws IllegalStateException before build() has created the dialog. The watcher
                // is attached after the initial setText, so that text never reaches here.
                hello.ensureBuilt()
                // getButton may return null, hence the null checks below.
                val dialogButton = hello.dialog!!.getButton(AlertDialog.BUTTON_POSITIVE)
                if (!errorButton) {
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
                // The listener hears every change, including ones that disabled the button. A null
                // editable is passed as an empty string.
                hello.inputCallback!!.inputListener!!.onTextEntered(
                    hello,
                    editable?.toString() ?: ""
                )
            }
            1 -> {
                val editField = target as d1_2
                editField.c0 = editField.p.text
                val empty = TextUtils.isEmpty(editField.c0)
                editField.w(!empty)
                var visibility = View.GONE
                if (editField.a0 && !editField.Q_3 && empty) {
                    editField.u.visibility = View.GONE
                    visibility = View.VISIBLE
                }
                editField.w.visibility = visibility
                editField.s()
                editField.v()
                // The change is forwarded only when it differs from the previously recorded text,
                // which is updated afterwards.
                if (editField.K != null && !TextUtils.equals(charSequence, editField.b0_2)) {
                    editField.K.f(charSequence.toString())
                }
                editField.b0_2 = charSequence.toString()
            }
            2 -> {
                val t = charSequence.toString()
                (target as ColorPickerDialog).setColorFromHex(t)
            }
            else -> {
                // Each change re-renders the preview bitmap with the new title.
                val hello2 = target as ShareWeatherActivity
                hello2.shareableFunnyWeather.title = charSequence.toString()
                hello2.previewImageView.setImageBitmap(
                    hello2.shareableFunnyWeather.renderToBitmap(
                        hello2.themeDelegate.colors
                    )
                )
            }
        }
    }

    private fun handleChanged(i: Int, i1: Int, i2: Int, charSequence: CharSequence) {}
    override fun afterTextChanged(editable: Editable?) {
        when (kind) {
            0 -> {}
            1 -> {}
            2 -> {}
            else -> {}
        }
    }

    private fun handleEditedText(editable: Editable) {}
    private fun handleAfterText(editable: Editable) {}
    private fun handleBeforeText(
        i: Int,
        i1: Int,
        i2: Int,
        charSequence: CharSequence
    ) {
    }
}
