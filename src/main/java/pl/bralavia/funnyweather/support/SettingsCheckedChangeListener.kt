/*
 * Routes a toggle by id: ids 0, 1 and 2 refresh the preview on a ShareWeatherActivity, and any
 * other id passes the button and state to LTwoStatePreference.handleCheckedChange. A target of the
 * wrong type throws ClassCastException.
 */
package pl.bralavia.funnyweather.support

import android.widget.CompoundButton
import app.theme.ColorSetter

class SettingsCheckedChangeListener(
    private val target: ColorSetter,
    private val id: Int
) : CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) {
        val owner = target
        when (id) {
            0 ->
                (owner as ShareWeatherActivity).updatePreview()
            1 ->
                (owner as ShareWeatherActivity).updatePreview()
            2 ->
                (owner as ShareWeatherActivity).updatePreview()

            else -> LTwoStatePreference.handleCheckedChange(owner as LTwoStatePreference, button, isChecked)
        }
    }
}
