/*
 * Card showing the current weather phenomenon's summary and icon, with a button that reads it
 * aloud. setWeatherData picks one of three outcomes: a no-data placeholder, the phenomenon
 * summary, or hiding the card. The card's visibility is saved and restored through its own
 * SavedState, whose creator is PhenomenonSavedStateCreator. getTtsEngine turns the visible title
 * into Speech for callers such as CardsSpeaker.
 */
package pl.bralavia.funnyweather.cards

import android.content.Context
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import androidx.annotation.Keep
import androidx.customview.view.AbsSavedState
import app.theme.AppColors
import inmobi.ads.SpeakWeatherClickListener
import app.log.Logger2
import pl.bralavia.funnyweather.LocaleHelper
import pl.bralavia.funnyweather.lfweather.LFWeather
import pl.bralavia.funnyweather.lfweather.LFWeatherCurrent
import pl.bralavia.funnyweather.shared.R
import app.util2.Speech
import app.util2.AppUtils

class PhenomenonCard @Keep @JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : BaseWeatherCard(context, attrs, R.layout.card_phenomenon, defStyleAttr), CardTtsHost {
    // UI
    private var ttsProviderFunction: (() -> TtsWrapper?)? = null
    // The provider is stored as given, and the setter accepts any Function0 and casts it without
    // checking.
    override fun getTtsProvider(): (() -> TtsWrapper?)? = ttsProviderFunction
    @Suppress("UNCHECKED_CAST")
    override fun setTtsProvider(provider: Function0<*>?) { ttsProviderFunction = provider as (() -> TtsWrapper?)? }
    lateinit var ttsButton: ImageView

    override fun bindViews() {
        titleTextView = findViewById(R.id.card_title)
        iconImageView = findViewById(R.id.card_icon)
        ttsButton = findViewById(R.id.tts_button)
        // The click listener is given the card itself, which implements CardTtsHost.
        ttsButton.setOnClickListener(SpeakWeatherClickListener(this))
    }

    // The card is 144 dp tall.
    override val nominalHeightDp: Int get() {
        return NOMINAL_HEIGHT
    }

    override fun setColors(colors: AppColors) {
        super.setColors(colors)

        // The colors' background value is used as the foreground for the title text and the speak
        // button.
        val textColor = colors.background
        titleTextView.setTextColor(textColor)
        ttsButton.setColorFilter(textColor)
    }

    override fun setWeatherData(weatherData: LFWeather?) {
        super.setWeatherData(weatherData)
        run {
            // A null value passes this cast and shows the no-data state; a different LFWeather
            // subtype throws, is reported, and is treated the same as null.
            val phenomenon: LFWeatherCurrent? = try {
                weatherData as LFWeatherCurrent?
            } catch (e: ClassCastException) {
                Logger2.reportException(true, e)
                null
            }
            if (phenomenon == null) {
                titleTextView.text = LocaleHelper.getLocalizedString(context, R.string.phenomenon_nodata)
                iconImageView.setImageResource(R.drawable.icon_nodata)
                visibility = View.VISIBLE
                return
            } else {
                // Current data without a phenomenon falls out of run and reaches the GONE line
                // below.
                if (phenomenon.hasPhenomenonAt) {
                    titleTextView.text = phenomenon.phenomenonSummary
                    iconImageView.setImageResource(phenomenon.phenomenonIcon)
                    visibility = View.VISIBLE
                    return
                }
            }
        }
        // This is reached only when the data is LFWeatherCurrent and hasPhenomenonAt is false.
        visibility = View.GONE
    }

    override fun onRestoreInstanceState(state: Parcelable) {
        val ss = state as? SavedState ?: run {
            super.onRestoreInstanceState(state)
            return
        }
        ss.superState?.let { super.onRestoreInstanceState(it) }
        // Visibility is restored directly; a later setWeatherData call replaces it.
        visibility = ss.visibility
    }

    override fun onSaveInstanceState(): Parcelable {
        val superState = super.onSaveInstanceState()
        // Visibility comes first here, the opposite argument order from
        // ExpandableWeatherCard.SavedState.
        return SavedState(visibility, superState ?: Bundle())
    }

    class SavedState : AbsSavedState {
        val visibility: Int

        constructor(visibility: Int, superState: Parcelable) : super(superState) {
            this.visibility = visibility
        }

        constructor(parcel: Parcel, loader: ClassLoader) : super(parcel, loader) {
            // The visibility int must be read after the super state, matching the write order in
            // writeToParcel.
            this.visibility = parcel.readInt()
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            super.writeToParcel(dest, flags)
            dest.writeInt(visibility)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<SavedState> = PhenomenonSavedStateCreator()
        }
    }

    // Speaks the title text as currently shown. The second argument comes from phenomenonId, or
    // from null when the weather is not LFWeatherCurrent.
    override fun getTtsEngine(): Speech {
        return Speech(
            titleTextView.text.toString(),
            listOf(
                AppUtils.resolveTextIdName((weather as? LFWeatherCurrent)?.phenomenonId)))
    }

    companion object {
        const val DEFAULT_FLAGS = 0
        private const val NOMINAL_HEIGHT = 144
    }
}
