/*
 * Expandable card with a funny-text line and a button that reads the card aloud. A host supplies a
 * provider function through setTtsProvider. On each click, speak calls that provider and, if it
 * returns a wrapper, has the subclass's getTtsEngine read aloud using the wrapper's helper and
 * tag.
 */
package pl.bralavia.funnyweather.cards

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.LayoutRes
import pl.bralavia.funnyweather.R
import app.theme.AppColors

abstract class TtsWeatherCard(
    context: Context,
    attrs: AttributeSet?,
    @LayoutRes layoutRes: Int,
    defStyleAttr: Int
) : ExpandableWeatherCard(context, attrs, layoutRes, defStyleAttr), CardTtsHost {
    override val nominalHeightDp = 288

    /**
     * Resource id of the phrase currently shown, set by subclasses; it stays 0 until then.
     */
    var textId: Int = 0
    lateinit var funnyTextView: TextView
        private set
    lateinit var ttsButton: ImageView
        private set

    private var ttsProviderFunction: (() -> TtsWrapper?)? = null
    final override fun getTtsProvider(): (() -> TtsWrapper?)? = ttsProviderFunction
    @Suppress("UNCHECKED_CAST")
    final override fun setTtsProvider(provider: Function0<*>?) { ttsProviderFunction = provider as (() -> TtsWrapper?)? }

    override fun bindViews() {
        super.bindViews()

        funnyTextView = findViewById<TextView>(R.id.funnyTV)
        ttsButton = findViewById<ImageView>(R.id.ttsButton)
        ttsButton.setOnClickListener(::speak)
    }

    /** Reads this card aloud with the host's TTS helper, logged under the host's tag. */
    fun speak(view: View) {
        // Nothing is spoken when no provider is set or when the provider returns null.
        val wrapper = ttsProvider?.invoke() ?: return
        getTtsEngine().readAloud(wrapper.ttsHelper, wrapper.tag)
    }

    override fun setColors(colors: AppColors) {
        super.setColors(colors) // will set the iconImageView.setColorFilter(iconTextColor)
        val iconTextColor = colors.background
        funnyTextView.setTextColor(iconTextColor)
        ttsButton.setColorFilter(iconTextColor)
    }
}
