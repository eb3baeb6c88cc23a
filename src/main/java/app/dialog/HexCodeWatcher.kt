/*
 * Passes the whole text of the colour picker's hex field to setColorFromHex on each edit; the
 * before and after callbacks do nothing.
 */
package app.dialog

import android.text.Editable
import android.text.TextWatcher
import pl.bralavia.funnyweather.support.ColorPickerDialog

/** Applies the hex code typed into [dialog]'s field as its colour. */
class HexCodeWatcher(@JvmField val dialog: ColorPickerDialog) : TextWatcher {

    override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {}

    override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
        // Kotlin's nullable toString turns a null sequence into the text "null".
        val t = charSequence.toString()
        // Partly typed codes are passed on too.
        dialog.setColorFromHex(t)
    }

    override fun afterTextChanged(editable: Editable?) {}
}
