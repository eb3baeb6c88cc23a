/*
 * Keeps a preference's seek bar in step with typed text. The TextWatcher contract calls
 * beforeTextChanged before each edit, and that detaches the seek bar listener. afterTextChanged
 * then parses the text, clamps it into [minValue, maxValue], stores it and sets the seek bar
 * progress. It then puts the holder's listener back, so moving the progress does not feed back
 * into the text.
 */
package pl.bralavia.funnyweather.support

import android.text.Editable
import android.text.TextWatcher
import app.log.Logger2
import common.ErrorMessages
import pl.bralavia.funnyweather.LRuntimeException

class SeekBarTextWatcher(
    val holder: SeekBarListeners,
    val preference: SeekBarPreference
) : TextWatcher {

    override fun afterTextChanged(s: Editable) {
        var value = preference.minValue
        try {
            // For min 10 and max 50, "70" becomes 50, giving a progress of 40.
            value = Integer.parseInt(s.toString())
            if (value > preference.maxValue) {
                value = preference.maxValue
            } else if (value < preference.minValue) {
                value = preference.minValue
            }
        } catch (e: Exception) {
            Logger2.reportException(
                false,
                LRuntimeException("afterTextChanged(): non-integer data: $s", e)
            )
        }
        preference.value = value
        // Progress is zero-based, so it holds the value's offset from minValue.
        preference.seekBar.progress = preference.value - preference.minValue
        // This re-attaches the listener that beforeTextChanged removed.
        preference.seekBar.setOnSeekBarChangeListener(holder.seekBarListener)
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        // Detach the listener so that the text update does not feed back into the seek bar
        preference.seekBar.setOnSeekBarChangeListener(null)
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

    /**
     * Adds the preference key to the default string, to tell watchers apart.
     */
    override fun toString(): String = ErrorMessages.joinWith(super.toString(), "; ", preference.key)
}
