/*
 * Shows the temperature card: the main value with its minimum and maximum, an icon chosen from a
 * temperature band, a funny text, and two expandable indicators for apparent (or real) temperature
 * and dew point. bindViews looks up the views and registers both indicators in expandedViewList,
 * so setColors and setWeatherData must run after it. setTtsDetailsMode stores the speech provider
 * and mode. When useCurrent is false it turns on day-details mode, which hides the indicators, the
 * expand button and the maximum value and installs a click listener.
 */
package pl.bralavia.funnyweather.cards

import pl.bralavia.funnyweather.getString3
import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.Keep
import kotlin.random.Random
import pl.bralavia.funnyweather.LocaleHelper
import pl.bralavia.funnyweather.lfweather.LFWeather
import pl.bralavia.funnyweather.shared.R
import app.prefs.BooleanPreference.VARIABLE_TEMP_THRESHOLDS
import app.prefs.IntPreference.TEMP_PREF
import app.weather.display.TemperatureBand
import app.theme.AppColors

class TemperatureCard @Keep @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleRes: Int = 0
) : WeatherValueCard(context, attrs, R.layout.card_temperature, defStyleRes) {
	override val cardId: Int = 2
	private lateinit var minValueTextView: TextView
	private lateinit var maxValueTextView: TextView
	private lateinit var minValueImageView: ImageView
	private lateinit var maxValueImageView: ImageView
	private lateinit var tempApparentExpanded: ExpandedWeatherIndicator
	private lateinit var dewPointExpanded: ExpandedWeatherIndicator
	/**
	 * Assigned only through setInDayDetailsMode, so each change is followed by a visibility
	 * update.
	 */
	private var inDayDetailsMode = false

	private fun setInDayDetailsMode(value: Boolean) {
		inDayDetailsMode = value
		updateDetailsVisibility()
	}

	override val expandedHeightDp: Int = 416
	override fun bindViews() {
		super.bindViews()
		minValueTextView = findViewById(R.id.text_value_min)
		maxValueTextView = findViewById(R.id.text_value_max)
		minValueImageView = findViewById(R.id.image_temp_min)
		maxValueImageView = findViewById(R.id.image_temp_max)
		tempApparentExpanded = findViewById(R.id.temp_apparent_expanded)
		dewPointExpanded = findViewById(R.id.dew_point_expanded)
		expandedViewList.add(tempApparentExpanded)
		expandedViewList.add(dewPointExpanded)
		// The mode is reapplied here because setTtsDetailsMode may run before binding, and then
		// updateDetailsVisibility returned without touching any view.
		updateDetailsVisibility()
	}

	/**
	 * Nothing changes before bindViews has initialised the views, or while day-details mode is
	 * off.
	 */
	fun updateDetailsVisibility() {
		// Views may not be bound yet when the mode is set
		if (::tempApparentExpanded.isInitialized && inDayDetailsMode) {
			tempApparentExpanded.visibility = INVISIBLE
			dewPointExpanded.visibility = INVISIBLE
			expandCollapseButton.visibility = INVISIBLE
			maxValueImageView.visibility = INVISIBLE
			maxValueTextView.visibility = INVISIBLE
			if (inDayDetailsMode) {
				setOnClickListener(TemperatureCardClickListener())
			}
		}
	}

	fun setTtsDetailsMode(useCurrent: Boolean, ttsProvider: () -> TtsWrapper?) {
		this.ttsProvider = ttsProvider
		this.useCurrent = useCurrent
		// Day-details mode is the inverse of useCurrent, e.g. useCurrent = false hides the
		// expanded rows and the maximum value.
		val b = !useCurrent
		setInDayDetailsMode(b)
	}

	override fun setColors(colors: AppColors) {
		super.setColors(colors)
		minValueTextView.setTextColor(colors.background)
		maxValueTextView.setTextColor(colors.background)
		minValueImageView.setColorFilter(colors.background)
		maxValueImageView.setColorFilter(colors.background)
	}

	override fun setWeatherData(weather: LFWeather?) {
		super.setWeatherData(weather)
		// The icon follows whichever temperature the weather marks as main, apparent or measured.
		// A NaN reading and missing weather both fall back to the same fixed drawable instead of a
		// band lookup.
		val img = if (weather != null) {
			val temp = if (weather.isApparentTempAsMain) weather.raw.apparentTemperature
			else weather.raw.temp
			if (temp.isNaN()) {
				2131231091
			} else {
				// The band depends on the user's temperature preference and on whether variable
				// thresholds are enabled.
				TemperatureBand.findCategory(temp, TEMP_PREF.get(), VARIABLE_TEMP_THRESHOLDS.get()).iconRes
			}
		} else {
			2131231091
		}
		iconImageView.apply {
			setImageResource(img)
			tag = img
		}
		// The apparent-temperature row swaps roles with the main value. When the apparent
		// temperature is shown as main, this row shows the real temperature and uses a different
		// icon.
		tempApparentExpanded.icon = if ((weather != null)
			&& weather.isApparentTempAsMain)
			2131231094
		else 2131230857

		if (weather == null) {
			val na = getString3(context, R.string.n_a)
			// With no data, one of two texts is picked at random. For example, nextInt(2)
			// returning 1 selects temperature_2_no_data. textId records the choice and is used
			// later to build the spoken message.
			val noTemp = intArrayOf(
				R.string.temperature_no_data,
				R.string.temperature_2_no_data
			)[Random.nextInt(2)]
			funnyTextView.text = getString3(context, noTemp)
			textId = noTemp
			valueTextView.text = na
			maxValueTextView.text = na
			minValueTextView.text = na
			tempApparentExpanded.run {
				title = getString3(context, R.string.apparent_temp)
				value = na
			}
			dewPointExpanded.value = na
		} else {
			valueTextView.text = weather.tempFormatted
			minValueTextView.text = weather.tempMinFormatted
			maxValueTextView.text = weather.tempMaxFormatted
			funnyTextView.text = weather.tempFunny
			textId = weather.tempTextId
			tempApparentExpanded.run {
				// The title matches the swapped role set at the icon above: real temperature when
				// apparent is main, apparent temperature otherwise.
				title = getString3(context, if (weather.isApparentTempAsMain)
					R.string.real_temperature else R.string.apparent_temp)
				value = weather.tempApparentFormatted
			}
			dewPointExpanded.value = weather.dewPointFormatted
		}
	}

	companion object {
		const val INITIAL_MODE = 0
	}
}
