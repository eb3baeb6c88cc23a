package pl.bralavia.funnyweather.cards

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import pl.bralavia.funnyweather.shared.R
import app.theme.AppColors
import app.util2.Speech
import app.util2.AppUtils

/**
 * Base class for weather cards that display a primary value with a corresponding [TextView].
 *
 * This class handles common logic such as binding the primary [TextView] and setting theme
 * colors for it.
 */
abstract class WeatherValueCard(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int,
    defStyleRes: Int
) : TtsWeatherCard(context, attrs, defStyleAttr, defStyleRes) {

    /**
     * Assigned in bindViews, so setColors and getTtsEngine throw
     * UninitializedPropertyAccessException if they run before binding.
     */
    lateinit var valueTextView: TextView
        private set

    override fun bindViews() {
        super.bindViews()
        valueTextView = findViewById(R.id.text_value)
    }

    override fun setColors(colors: AppColors) {
        super.setColors(colors)
        valueTextView.setTextColor(colors.background)
    }

    /**
     * Final so that spoken text is always built from what the title, value and message views
     * currently show, plus textId.
     */
    final override fun getTtsEngine(): Speech {
        val title = titleTextView.text.toString()
        val value = valueTextView.text.toString()
        val message = funnyTextView.text.toString()
        return AppUtils.buildMessageDetails(textId, title, value, message)
    }
}
