/*
 * Keeps the shared card's title in step with a text field. On every change it stores the new text
 * as the title and re-renders the preview bitmap with the current theme colours.
 */
package app.dialog

import android.text.Editable
import android.text.TextWatcher
import pl.bralavia.funnyweather.support.ShareWeatherActivity

/** Uses the typed text as the title of [activity]'s shared card. */
class ShareTitleWatcher(@JvmField val activity: ShareWeatherActivity) : TextWatcher {

    override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {}

    override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
        val hello2 = activity
        // A null sequence becomes the string "null" here.
        hello2.shareableFunnyWeather.title = charSequence.toString()
        hello2.previewImageView.setImageBitmap(
            hello2.shareableFunnyWeather.renderToBitmap(
                hello2.themeDelegate.colors
            )
        )
    }

    override fun afterTextChanged(editable: Editable?) {}
}
