/*
 * Base card that shows the sunrise, sunset and coordinates of an LFWeather report in its expanded
 * area, and lets the user switch between the report city's time and the device's time. bindViews
 * looks up the child views and must run before anything touches the lateinit indicators or the
 * switch button. setWeatherData, collapsing, the end of an expand animation and a state restore
 * that changes the mode all call updateViews. updateViews reads remoteTime to pick the times and
 * to set the button label. remoteTime survives recreation through the nested SavedState parcel,
 * and TimeCardClickListener either flips it or opens a map.
 */
package pl.bralavia.funnyweather.cards

import pl.bralavia.funnyweather.getString3
import pl.bralavia.funnyweather.getFormattedString
import android.content.Context
import android.content.res.ColorStateList
import android.os.Build
import android.os.Parcel
import android.os.Parcelable
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.core.widget.TintableCompoundDrawablesView
import androidx.customview.view.AbsSavedState
import pl.bralavia.funnyweather.LocaleHelper
import pl.bralavia.funnyweather.lfweather.LFWeather
import pl.bralavia.funnyweather.shared.R
import app.theme.AppColors
import app.util2.Speech

abstract class AbstractTimeCard : ExpandableWeatherCard, CardTtsHost {
    /**
     * Holds whatever setTtsProvider stored; getTtsProvider hands it back unchanged.
     */
    private var ttsProviderFunction: (() -> TtsWrapper?)? = null
    final override fun getTtsProvider(): (() -> TtsWrapper?)? = ttsProviderFunction
    /**
     * Because the cast is unchecked, the provider's return type is not verified here; a mismatch
     * would surface only when its result is used as a TtsWrapper.
     */
    @Suppress("UNCHECKED_CAST")
    final override fun setTtsProvider(provider: Function0<*>?) { ttsProviderFunction = provider as (() -> TtsWrapper?)? }
    /**
     * updateViews reuses these two durations to fade the switch button in and out.
     */
    override val expandItemsAnimationDuration: Long = 512L
    override val collapseItemsAnimationDuration: Long = 85L
    /**
     * Both getters are constant, so a subclass reports a fraction of 0.0 and card id 0 unless it
     * overrides them.
     */
    override val collapseItemsAnimationFraction: Double
        get() = 0.0
    override val cardId: Int
        get() = 0

    /**
     * Assigned only in bindViews; reading these or switchTimeModeButton earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var sunriseExpanded: ExpandedWeatherIndicator
    lateinit var sunsetExpanded: ExpandedWeatherIndicator
    lateinit var coordsExpanded: ExpandedWeatherIndicator
    /** Button to switch between local date/time and remote date/time. Used in subclasses that work with time */
    lateinit var switchTimeModeButton: TextView
    /** Indicates whether subclass should show the date/time of the city for which the weather report is issued (remote time) or device's local time */
    var remoteTime = false

    constructor(
        context: Context,
        attributeSet: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int
    ) : super(context, attributeSet, defStyleAttr, defStyleRes)

    /**
     * Calls super.bindViews before adding iconImageView to expandedViewList, since that view is
     * not assigned in this class.
     */
    override fun bindViews() {
        super.bindViews()
        switchTimeModeButton = findViewById(R.id.switch_time_mode_button)
        sunriseExpanded = findViewById(R.id.sunrise_expanded)
        sunsetExpanded = findViewById(R.id.sunset_expanded)
        coordsExpanded = findViewById(R.id.coords_expanded)

        expandedViewList.addAll(listOf(iconImageView, sunriseExpanded, sunsetExpanded, coordsExpanded))

        // Action code 0 toggles remoteTime and any other code opens the coordinates in a map app,
        // as TimeCardClickListener.onClick decides; each view gets its own listener instance.
        switchTimeModeButton.setOnClickListener(TimeCardClickListener(this, 0))
        coordsExpanded.setOnClickListener(TimeCardClickListener(this, 1))
    }

    /**
     * Collapsing refreshes at once, while expanding waits for the end of the animation in
     * onExpandAnimationEnd.
     */
    final override fun onCollapsed() {
        updateViews()
    }

    /**
     * Refreshes the views once the card has been expanded.
     */
    final override fun onExpandAnimationEnd(expand: Boolean) {
        if (expand) {
            updateViews()
        }
    }

    /**
     * Updates views ([sunriseExpanded], [sunsetExpanded]) to show correct values at both expanded and collapsed state.
     */
    open fun updateViews() {
        // With no weather the method leaves every view as it was, including the switch button's
        // visibility.
        val weather = weather ?: return
        sunriseExpanded.title = weather.sunriseTitle
        sunsetExpanded.title = weather.sunsetTitle
        // Example: with remoteTime true the indicators show sunriseTimeRemote and
        // sunsetTimeRemote; the titles do not depend on the mode.
        val sunriseText = if (remoteTime) {
            weather.sunriseTimeRemote
        } else {
            weather.sunriseTime
        }
        sunriseExpanded.value = sunriseText
        val sunsetText = if (remoteTime) {
            weather.sunsetTimeRemote
        } else {
            weather.sunsetTime
        }
        sunsetExpanded.value = sunsetText

        // For a valid report the button fades in only when the card is expanded and the button is
        // not yet visible, and fades out only when collapsed and visible, so repeated calls don't
        // restart a fade; an invalid report hides it at once while keeping its layout space.
        if (weather.isValid) {
            if (expanded && switchTimeModeButton.visibility != View.VISIBLE) {
                switchTimeModeButton.fadeIn(expandItemsAnimationDuration)
            } else if (!expanded && switchTimeModeButton.visibility == View.VISIBLE) {
                switchTimeModeButton.fadeOut(collapseItemsAnimationDuration)
            }
            val btnText = if (remoteTime) {
                context.getFormattedString(R.string.time_mode_remote, weather.city)
            } else {
                getString3(context, R.string.time_mode_local)
            }
            switchTimeModeButton.text = btnText
        } else {
            switchTimeModeButton.visibility = View.INVISIBLE
        }
    }

    /**
     * Any state that is not a SavedState goes straight to the superclass.
     */
    final override fun onRestoreInstanceState(state: Parcelable) {
        val restoredState = (state as? SavedState) ?: return super.onRestoreInstanceState(state)
        restoredState.superState?.let { super.onRestoreInstanceState(it) }
        val oldRemoteTime = remoteTime
        // updateViews runs only when the restored mode differs from the current one, so restoring
        // the same mode leaves the views untouched.
        if (restoredState.remoteMode != oldRemoteTime) {
            remoteTime = restoredState.remoteMode
            updateViews()
        }
    }

    /**
     * Wraps the superclass state so remoteTime is written alongside it.
     */
    final override fun onSaveInstanceState(): Parcelable {
        return SavedState(remoteTime, super.onSaveInstanceState())
    }

    internal class SavedState : AbsSavedState {
        val remoteMode: Boolean

        /**
         * A null superState is replaced by EMPTY_STATE, because AbsSavedState's constructor
         * rejects null.
         */
        constructor(remoteMode: Boolean, superState: Parcelable?) : super(superState ?: AbsSavedState.EMPTY_STATE) {
            this.remoteMode = remoteMode
        }

        internal constructor(parcel: Parcel, loader: ClassLoader?) : super(parcel, loader) {
            // Reads the single byte written after the superclass fields; any non-zero byte means
            // remote mode.
            remoteMode = parcel.readByte() != 0.toByte()
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            super.writeToParcel(dest, flags)
            // Written after the superclass data to mirror the read order in the parcel
            // constructor; true becomes 1 and false 0.
            dest.writeByte(if (remoteMode) 1 else 0)
        }

        /**
         * Named CREATOR so the Parcelable machinery finds it; the overload without a loader passes
         * null.
         */
        companion object CREATOR : Parcelable.ClassLoaderCreator<SavedState> {
            override fun createFromParcel(parcel: Parcel, loader: ClassLoader?) = SavedState(parcel, loader)

            override fun createFromParcel(parcel: Parcel) = SavedState(parcel, null)

            override fun newArray(size: Int) = arrayOfNulls<SavedState>(size)
        }
    }

    /**
     * The background colour tints both the text and the compound drawables. On API 24 and later
     * the framework property is set, while on older versions only views implementing
     * TintableCompoundDrawablesView get their drawables tinted.
     */
    override fun setColors(colors: AppColors) {
        super.setColors(colors)
        switchTimeModeButton.run {
            val color = colors.background
            val colorStateList = ColorStateList.valueOf(color)

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                compoundDrawableTintList = colorStateList
            else if (this is TintableCompoundDrawablesView)
                setSupportCompoundDrawablesTintList(colorStateList)

            setTextColor(color)
        }
    }

    /**
     * updateViews runs before the values below, so when weather is null the N/A text overwrites
     * any sunrise and sunset values. Coordinates are set only here, not in updateViews.
     */
    override fun setWeatherData(weather: LFWeather?) {
        super.setWeatherData(weather)
        updateViews()
        if (weather == null) {
            val naText = getString3(context, R.string.n_a)
            coordsExpanded.value = naText
            sunsetExpanded.value = naText
            sunriseExpanded.value = naText
        } else {
            coordsExpanded.value = weather.coordinates
        }
    }

    /**
     * Builds speech from the current title text alone, with the single tag title.
     */
    final override fun getTtsEngine(): Speech {
        return Speech(titleTextView.text.toString(), listOf("title"))
    }
}
