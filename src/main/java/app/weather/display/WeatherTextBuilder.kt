/*
 * Turns one weather reading into display strings, phrase ids and an icon on a weather object of
 * type T, which createWeather makes once while the builder is constructed. build first runs
 * updateHeader, which fills the location, times, twilight, pressure, cloud, humidity,
 * precipitation, snow and UV fields. It then picks a condition and temperature band, stores them
 * in conditionState, calls setConditionText and setTemperatures, and fills the wind fields;
 * refreshData runs afterwards only when needsRefresh is true. Phrase ids come from
 * textFactory.pickText over ids merged by textManager, and resourceTexts turns them into text. The
 * statistics labels, windBeaufort, freshData and the condition written into mutableRaw are state
 * these steps share in that order, and mutableRaw ends up as output.weatherRaw.
 */
package app.weather.display

import weather.format.WeatherFormatUtils
import android.text.format.DateFormat
import androidx.preference.PreferenceManager
import app.astro.IconResolver
import app.astro.TwilightType
import reporting.ErrorReporter
import logging.LogLevel
import app.log.Logger2
import app.prefs.BooleanPreference
import app.prefs.IntPreference
import app.util4.AppUtils
import app.util4.AppUtils2
import app.weather.bundle.CloudCover
import app.weather.bundle.WeatherCondition
import app.weather.phrases.CheckParams
import app.weather.phrases.CustomTextPool
import app.weather.phrases.IconCatalog
import app.weather.phrases.PhraseUtils
import app.weather.phrases.TextProvider
import kotlin.jvm.Volatile
import kotlin.random.Random
import pl.bralavia.funnyweather.b.UnreachableStatementError
import pl.bralavia.funnyweather.support.LApplication
import pl.bralavia.funnyweather.AppLanguage
import pl.bralavia.funnyweather.AppSettings
import pl.bralavia.funnyweather.LocaleHelper
import pl.bralavia.funnyweather.LocationHelper
import pl.bralavia.funnyweather.PrecipitationUnit
import pl.bralavia.funnyweather.TemperatureUnit
import pl.bralavia.funnyweather.lfweather.MutableLFWeather
import pl.bralavia.funnyweather.shared.R
import pl.bralavia.funnyweather.weatherdata.ImmutableWeatherRaw
import pl.bralavia.funnyweather.weatherdata.MutableWeatherRaw
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Subclasses supply createWeather, isNight, logTag and refreshData, and may override
 * setTemperatures, setTempText, updateHeader and setConditionText. A builder fills a single output
 * object, so each reading needs a new builder.
 */
abstract class WeatherTextBuilder<T : MutableLFWeather>(
    val raw: ImmutableWeatherRaw,
    val locationName: String?,
    val textFactory: UniqueRandomTextGenerator,
    val textManager: TextProvider,
) {
    companion object {
        @Volatile
        var forceSyncIndicator = false
        @Volatile var randomizeTexts = false
    }

    /**
     * Every field starts as "unknown", so a label no later branch sets (for example wind when
     * raw.wind is negative) is still reported.
     */
    val statistics = StatisticsData().also {
        it.conditions = "unknown"
        it.temperature = "unknown"
        it.wind = "unknown"
    }

    val app = LApplication.instance
    /**
     * Starts true and is cleared in updateHeader before any temperature is formatted. While it
     * stays true, formatTemp adds random noise to every value it formats.
     */
    var freshData = true

    /**
     * A copy of raw in which only the condition is changed, by setConditionText. raw itself is
     * never modified; it stays in output.weatherRaw until updateHeader replaces it with a snapshot
     * of this copy.
     */
    private val mutableRaw = MutableWeatherRaw(raw)

    /**
     * Kotlin runs property initializers in declaration order, so formatter, prefs and the
     * preference reads below must stay after this line.
     */
    val context = LocaleHelper.applyAppLocale(app)
    private val formatter = LocaleHelper.getLocalizedStrings(context)
    protected val prefs = PreferenceManager.getDefaultSharedPreferences(context)
    protected val isNotPolish = LocaleHelper.getAppLanguage(context) != AppLanguage.POLISH
    protected val apparentTempAsMain = BooleanPreference.APPARENT_TEMP_AS_MAIN.read(prefs)
    /**
     * This runs inside the base constructor, before any subclass property initializer and before
     * noDataString, locale and the unit fields further down. An override of createWeather
     * therefore sees those fields still null or zero.
     */
    protected val output: T = createWeather().also {
        it.weatherRaw = raw
        it.apparentTempAsMain = apparentTempAsMain
    }
    /**
     * Fills output through updateHeader, runs refreshData only when needsRefresh is set, and
     * returns the same object on every call.
     */
    fun build(): T {
        updateHeader()
        if (needsRefresh)
            refreshData()
        return output
    }

    val noDataString = getString2(R.string.n_a)
    protected val resourceTexts = CustomTextPool.getInstance(context)
    private val variableTempThresholds = BooleanPreference.VARIABLE_TEMP_THRESHOLDS.read(prefs)
    protected val locale = Locale.getDefault()
    protected val is24Hour = DateFormat.is24HourFormat(context)

    /**
     * Sunrise, sunset and the twilight zenith for raw's coordinates, time zone and timestamp,
     * computed once at construction.
     */
    protected val astroData = IconResolver.REAL.resolve(raw.locLat, raw.locLon, raw.timeZone, raw.timestamp)

    /** The LORI state (2 = release checks passed); any other value makes the texts random. */
    protected val dateDisplayMode = app.releaseType()
    private val tempUnit = LocationHelper.readTempUnit(prefs)
    private val distanceUnit = LocationHelper.readPrecipUnit(prefs)
    private val windUnit = LocationHelper.readWindUnit(prefs)
    /**
     * Set in updateHeader from raw.wind and passed into conditionState. It is protected so
     * subclasses can read the value after build.
     */
    protected var windBeaufort = 0

    /**
     * Supplies the flag that formatTemp passes to formatLocalized for feels-like, heat index and
     * dew point, and the flag used for the special-temperature phrase lookup. The default of false
     * gives the 0 form.
     */
    open fun isTempFractional(): Boolean {
        return false
    }

    /**
     * lateinit: reading it before updateHeader assigns it throws
     * UninitializedPropertyAccessException. An override that picks texts before that assignment
     * would therefore fail.
     */
    private lateinit var conditionState: CheckParams
    var needsRefresh = false
    abstract fun refreshData()
    abstract val logTag: String
    abstract fun isNight(): Boolean

    abstract fun createWeather(): T

    /**
     * When freshData is true the value is first scaled up by 13 to 18 percent and then shifted by
     * up to ±8 degrees. For example, 20 becomes 20 + 20 × 0.15 = 23, which then lands anywhere
     * from 15 to 31. Conversion into the chosen unit happens after the noise is added.
     */
    protected fun formatTemp(degrees: Double, showUnit: Boolean, isMax: Boolean): String {
        var temp = degrees
        if (freshData) {
            temp += temp * Random.nextDouble(0.13, 0.18)
            temp += Random.nextDouble(-8.0, 8.0)
        }

        val unit = tempUnit
        // The when has no else, so a new TemperatureUnit entry will not compile until it is
        // handled here.
        return when (unit) {
            TemperatureUnit.CELSIUS, TemperatureUnit.FAHRENHEIT -> {
                buildString(5) {
                    // The second argument to formatLocalized is 1 when isMax is true and 0
                    // otherwise. Callers in this class pass either false or isTempFractional().
                    append(AppUtils2.formatLocalized(0, if (isMax) 1 else 0, unit.convert(temp)))
                    // showUnit controls only the space. The symbol is appended either way, so 21
                    // °C with showUnit false comes out as the number directly followed by the
                    // symbol.
                    if (showUnit) append(' ')
                    append(unit.symbol)
                }
            }
            TemperatureUnit.KELVIN -> {
                // Kelvin always gets a space before its symbol, whatever showUnit is.
                AppUtils2.formatLocalized(0, if (isMax) 1 else 0, unit.convert(temp)) + " " + unit.symbol
            }
        }
    }

    /**
     * Returns noDataString when value is missing or beaufort is negative. With the Beaufort unit,
     * for example beaufort 4, the result is "4" plus the unit symbol. With any other unit, value
     * is converted and printed without decimals, followed by the symbol.
     */
    protected fun formatWind(beaufort: Int, value: Double): String {
        val unit = windUnit
        var tempText = noDataString
        if (!WeatherFormatUtils.isMissing(value)) {
            if (beaufort >= 0) {
                val symbol = unit.symbol
                if (unit == AppSettings.BFRT) {
                    tempText = "$beaufort$symbol"
                } else {
                    val converted = unit.convert(value)
                    tempText = TemperatureUtils.formatTemperature(0, converted) + symbol
                }
            }
        }
        return tempText
    }

    /**
     * The !(x >= -273.15) checks reject NaN as well as anything below absolute zero. The main
     * temperature text needs both currentTemp and raw.temp to pass this check.
     */
    open fun setTemperatures(currentTemp: Double, category: TemperatureBand) {
        // The dew point fields are filled from raw.temp, not from raw.dewPoint.
        val dewpoint = raw.temp
        val nodata = noDataString
        when {
            !(currentTemp >= -273.15 && dewpoint >= -273.15) -> {
                // Picks one of the two no-data phrases with equal odds and also stores its id.
                val stringValue = intArrayOf(R.string.temperature_no_data, R.string.temperature_2_no_data)[Random.nextInt(2)]
                output.dewPointText = nodata
                output.tempText = resourceTexts.resolveText(context, stringValue)
                output.tempTextId = stringValue
                // Here dewPointDegree is left empty instead of being set to noDataString.
                output.dewPointDegree = ""
            }
            else -> {
                setTempText(currentTemp, category)
                setDewPointText(dewpoint)
            }
        }

        run {
            val minTemp = raw.tempMin
            if (!(minTemp >= -273.15)) {
                output.tempMinText = nodata
            } else {
                // The min and max texts pass false as the third formatTemp flag, whereas
                // feels-like, heat index and dew point pass isTempFractional().
                output.tempMinText = formatTemp(minTemp, isNotPolish, false)
            }
        }

        run {
            val maxTemp = raw.tempMax
            if (!(maxTemp >= -273.15)) {
                output.tempMaxText = nodata
            } else {
                output.tempMaxText = formatTemp(maxTemp, isNotPolish, false)
            }
        }

        // Takes whichever of raw.temp and raw.apparentTemperature is not used for the main temperature in updateHeader.
        val feelsLike = if (apparentTempAsMain) raw.temp else raw.apparentTemperature
        if (!(feelsLike >= -273.15)) {
            output.feelsLikeText = nodata
        } else {
            output.feelsLikeText = formatTemp(feelsLike, isNotPolish, isTempFractional())
        }

        // heatIndexText is taken from raw.dewPoint.
        val heatIndex = raw.dewPoint
        if (!(heatIndex >= -273.15)) {
            output.heatIndexText = nodata
        } else {
            output.heatIndexText = formatTemp(heatIndex, isNotPolish, isTempFractional())
        }
    }

    /**
     * Records the band label in statistics, then picks a phrase id from the merged source and
     * provider ids for the band, keyed by the band's ordinal. The overrides applied next may
     * replace the id or only the shown text.
     */
    open fun setTempText(temp: Double, category: TemperatureBand) {
        statistics.temperature = category.label
        val textProvider = this.textManager

        var textId = textFactory.pickText(
            textProvider.mergeTexts(textProvider.source.getTemperatureIds(category), textProvider.getTemperatureIds(category)),
            category.ordinal,
            TextInfo.TEMP,
            7,
            conditionState,
        )

        val alternateTextId = if (apparentTempAsMain) {
            null
        } else {
            val unit = LocationHelper.readTempUnit(prefs)
            textProvider.getIdsForSpecialTemperature(unit.convert(temp), isTempFractional())
        }

        // Math.random() is in [0, 1), so a special-temperature id, when one exists, replaces the
        // band phrase about 23% of the time. None exists when the apparent temperature is the main
        // value.
        if (alternateTextId != null && Math.random() >= 0.77) {
            textId = alternateTextId
        }

        val resolvedText = resourceTexts.resolveText(context, textId)
        // An options phrase at index 1 replaces only the shown text. tempTextId still records the
        // id picked above.
        val text = textProvider.options?.getPhrase(textProvider.getCategory(), 1) ?: resolvedText
        output.apply {
            tempText = text
            tempTextId = textId
        }
    }

    /**
     * dewPointDegree is a number with no decimals. A degree sign is added only when the unit uses
     * one and the number has at most three characters: "-12" gets one, "-123" does not.
     */
    protected fun setDewPointText(degrees: Double) {
        output.dewPointText = formatTemp(degrees, isNotPolish, isTempFractional())
        output.dewPointDegree = buildString(8) {
            val unit = tempUnit
            val deg = AppUtils2.formatLocalized(0, 0, unit.convert(degrees))
            append(deg)
            if (unit.hasDegree && deg.length <= 3)
                append('°')
        }
    }

    /**
     * Fills the header and measurement fields, then chooses the condition and band. The order
     * matters here: freshData must be settled before setTemperatures formats anything, and
     * conditionState must be set before any pickText call.
     */
    protected open fun updateHeader() {
        // A null or empty location name is replaced by a random city name.
        output.locationName = locationName?.takeIf { it.isNotEmpty() } ?: PhraseUtils.randomCityName(context)
        val lat = raw.locLat
        val lng = raw.locLon
        // Each NaN coordinate is shown as "-?-", with latitude on the first line and longitude on
        // the second.
        val coordsText = if (lat.isNaN()) {
            if (lng.isNaN()) {
                "-?-"
            } else {
                "-?-\n" + AppUtils2.formatCoordinate(lng, false)
            }
        } else {
            if (lng.isNaN()) {
                AppUtils2.formatCoordinate(lat, true) + "\n-?-"
            } else {
                AppUtils2.formatCoordinate(lat, true) +
                    "\n" +
                    AppUtils2.formatCoordinate(lng, false)
            }
        }

        output.coordinatesText = coordsText

        val gcmIdUpdTime = raw.timestamp
        output.timeMillis = gcmIdUpdTime
        // daylight is copied from raw.isUsingStation.
        output.daylight = raw.isUsingStation

        val appPrefs = app.prefs
        // This is read from app.prefs, not from the default preferences held in prefs.
        val latActivityVal = appPrefs.getString("lfastsync", null)
        val updatedAtTimestamp: String?
        var updatedAtTimestamp2: String? = null

        // Modes -4, -5, -1 and 1 take the update time from the "lfastsync" preference. Mode 2 uses
        // raw.timestamp. Any other mode throws.
        when (dateDisplayMode) {
            -4, -5, -1, 1 -> {
                // stored as "yyyy-MM-dd HH:mm:ss", read digit by digit
                val upd: java.util.Date? = if (latActivityVal != null) {
                    val calendar = Calendar.getInstance()
                    try {
                        // A non-digit character gives -1, which is not rejected and flows into the
                        // arithmetic below. A string shorter than 19 characters throws inside the
                        // try and is rethrown as IllegalArgumentException, which escapes build.
                        fun digitAt(idx: Int): Int = latActivityVal[idx].digitToIntOrNull() ?: -1

                        val thousands = digitAt(0)
                        val hundreds = digitAt(1)
                        val tens = digitAt(2)
                        val ones = digitAt(3)
                        val area = thousands * 1000 + hundreds * 100 + tens * 10 + ones

                        val thousands2 = digitAt(5)
                        val hundreds2 = digitAt(6)
                        val tens2 = thousands2 * 10 + hundreds2

                        val thousands3 = digitAt(8)
                        val hundreds3 = digitAt(9)
                        val tens3 = thousands3 * 10 + hundreds3

                        val thousands4 = digitAt(11)
                        val hundreds4 = digitAt(12)
                        val tens4 = thousands4 * 10 + hundreds4

                        val thousands5 = digitAt(14)
                        val hundreds5 = digitAt(15)
                        val tens5 = thousands5 * 10 + hundreds5

                        val thousands6 = digitAt(17)
                        val hundreds6 = digitAt(18)
                        val tens6 = thousands6 * 10 + hundreds6

                        // The month is reduced by 1 because Calendar months start at 0. set leaves
                        // the milliseconds of the current time in place.
                        calendar.set(area, tens2 - 1, tens3, tens4, tens5, tens6)
                    } catch (e: Exception) {
                        throw IllegalArgumentException("Cannot parse date: " + latActivityVal, e)
                    }
                    calendar.time
                } else null

                val date = upd
                updatedAtTimestamp = if (date != null) {
                    val gbtr = date.time
                    val pattern = if (is24Hour) "HH:mm, dd.MM" else "hh:mm a, dd.MM"
                    val locale = Locale.getDefault()
                    // getBestDateTimePattern adapts the skeleton to the locale. The ", " is turned
                    // into a line break only if the localized pattern still produces it.
                    val format = SimpleDateFormat(DateFormat.getBestDateTimePattern(locale, pattern), locale)
                    format.format(Date(gbtr)).replace(", ", "\n")
                } else {
                    null
                }


                // Math.random() >= 0.21 holds about 79% of the time, so about 21% of builds in
                // these modes keep formatTemp's noise. With forceSyncIndicator set, the noise is
                // always turned off.
                if (forceSyncIndicator || Math.random() >= 0.21)
                    freshData = false

                updatedAtTimestamp2 = null
            }
            2 -> {
                val ms = raw.timestamp
                // A timestamp of 0 or less gives noDataString for the primary text and null for
                // the secondary one, which also becomes noDataString below. Both strings use the
                // device time zone, since null is passed.
                updatedAtTimestamp = if (ms > 0) AppUtils.formatTimestamp(ms, null, locale, is24Hour, true) else noDataString
                updatedAtTimestamp2 = if (ms > 0) AppUtils.formatTimestamp(raw.timestamp, null, locale, is24Hour, false) else null
                freshData = false
            }
            else -> throw UnreachableStatementError(dateDisplayMode)
        }

        output.updatedAt = updatedAtTimestamp ?: noDataString
        output.updatedAtSecondary = updatedAtTimestamp2 ?: noDataString
        // These use the reading's own time zone, while sunriseLocal and sunsetLocal below pass
        // null for the device zone.
        output.timeText = AppUtils.formatTimestamp(raw.timestamp, raw.timeZone, locale, is24Hour, true)
        output.dateText = AppUtils.formatTimestamp(raw.timestamp, raw.timeZone, locale, is24Hour, false)
        output.sunriseText = AppUtils.formatTimestamp(astroData.sunrise, raw.timeZone, locale, is24Hour, true)
        output.sunsetText = AppUtils.formatTimestamp(astroData.sunset, raw.timeZone, locale, is24Hour, true)

        output.sunriseLocal = AppUtils.formatTimestamp(astroData.sunrise, null, locale, is24Hour, true)
        output.sunsetLocal = AppUtils.formatTimestamp(astroData.sunset, null, locale, is24Hour, true)

        val (morning, evening) = when (val zenith = astroData.zenith) {
            is TwilightType -> when (zenith) {
                TwilightType.OFFICIAL -> getString2(R.string.sunrise) to getString2(R.string.sunset)
                TwilightType.CIVIL -> getString2(R.string.twilight_morning_civil) to getString2(R.string.twilight_evening_civil)
                TwilightType.NAUTICAL -> getString2(R.string.twilight_morning_nautical) to getString2(R.string.twilight_evening_nautical)
                TwilightType.ASTRONOMICAL -> getString2(R.string.twilight_morning_astro) to getString2(R.string.twilight_evening_astro)
                TwilightType.BLUE_MOMENT -> getString2(R.string.twilight_morning_blue) to getString2(R.string.twilight_evening_blue)
                TwilightType.GOLDEN_MOMENT -> getString2(R.string.twilight_morning_gold) to getString2(R.string.twilight_evening_gold)
            }
            else -> {
                // A custom zenith angle above 360 is shown as n/a. Otherwise it is formatted with
                // 2 as the second argument and inserted into both the morning and evening
                // templates.
                val value = zenith.degrees().toFloat()
                val valueFormatted = if (value > 360f) LocaleHelper.getString(context, R.string.n_a) else AppUtils2.formatLocalized(0, 2, value.toDouble())
                getFormattedString(R.string.twilight_morning_custom, valueFormatted) to getFormattedString(R.string.twilight_evening_custom, valueFormatted)
            }
        }

        output.twilightMorning = morning
        output.twilightEvening = evening

        val cloud = raw.clouds
        val visibility = raw.precipIntensity
        val pressure = raw.pressure
        val humidity = raw.humidity
        val precipitationProbability = raw.precipProbability
        val snowAmount = raw.snowCover
        val uvIndex = raw.uvIndex

        // A negative or NaN pressure gives no data. Otherwise the raw value is divided by the
        // unit's factor before formatting.
        output.pressureText = if (pressure >= 0) {
            val pressureUnit = LocationHelper.readPressUnit(prefs)
            AppUtils2.formatLocalized(0, 1, pressure / pressureUnit.factor) + " " + pressureUnit.symbol
        } else noDataString

        // Cloud cover and humidity are fractions: 0.42 is shown as "42%".
        output.cloudText = if (!(cloud >= 0) || WeatherFormatUtils.isMissing(cloud)) noDataString else (TemperatureUtils.formatTemperature(0, 100f * cloud) + "%")
        output.humidityText = if (!(humidity >= 0) || WeatherFormatUtils.isMissing(humidity)) noDataString else (TemperatureUtils.formatTemperature(0, humidity * 100f) + "%")
        // raw.precipIntensity is shown here as the precipitation amount and is also passed on as the rain amount
        // to setConditionText.
        output.precipAmountText = if (!(visibility >= 0)) noDataString else {
            val precipitationUnit = distanceUnit
            // The number of decimals and the divisor both come from the chosen precipitation unit.
            val formatTemperature = TemperatureUtils.formatTemperature(precipitationUnit.decimals, visibility / precipitationUnit.factor)
            formatTemperature + precipitationUnit.symbol
        }

        output.precipChanceText = if (!(precipitationProbability >= 0) || WeatherFormatUtils.isMissing(precipitationProbability)) noDataString else (TemperatureUtils.formatTemperature(0, precipitationProbability * 100f) + "%")

        // A snow cover of 0, a negative value or NaN counts as no snowfall. For a positive value,
        // raw.snowCover × 10 is divided by the unit factor, so 2.5 becomes 25 before division. MMH
        // is swapped for CM.
        if (snowAmount > 0) {
            var unit = distanceUnit
            if (unit === PrecipitationUnit.MMH) {
                unit = PrecipitationUnit.CM
            }

            output.snowfallText = TemperatureUtils.formatTemperature(3, snowAmount * 10.0 / unit.factor) +
                unit.snowSymbol

            output.hasSnowfall = true
        } else {
            output.snowfallText = noDataString
            output.hasSnowfall = false
        }

        // The bands are 0–2 low, 3–4 moderate, 5–6 high, 7–9 very high and 10 or more extreme. For
        // example, 6 is shown as "6", a line break and the high label in parentheses.
        output.uvIndexText = if (uvIndex < 0) {
            noDataString
        } else {
            uvIndex.toString() +
                "\n(" +
                when {
                    uvIndex < 3 -> getString2(R.string.uv_index_low)
                    uvIndex < 5 -> getString2(R.string.uv_index_moderate)
                    uvIndex < 7 -> getString2(R.string.uv_index_high)
                    uvIndex < 10 -> getString2(R.string.uv_index_very_high)
                    else -> getString2(R.string.uv_index_extreme)
                } +
                ")"
        }

        val currentCondition = raw.condition

        val weatherIndex = raw.stormDistance
        val night = isNight()

        // Outside mode 2 the condition is drawn uniformly from all WeatherCondition entries,
        // INVALID included, and raw.condition is ignored.
        val condition = run {
            if (dateDisplayMode != 2) {
                val es = WeatherCondition.entries
                es[Random.nextInt(es.size)]
            } else when {
                // For example, a stormDistance of 4 with precipIntensity 0.3 gives THUNDER, while
                // a stormDistance of 12 keeps raw.condition.
                weatherIndex == -1 -> currentCondition
                // Any raw.stormDistance below 10 other than -1, negative values included, becomes THUNDER when
                // raw.precipIntensity is positive.
                weatherIndex < 10 && visibility > 0 -> WeatherCondition.THUNDER
                else -> currentCondition
            }
        }

        var tempForCategory = if (apparentTempAsMain) raw.apparentTemperature else raw.temp

        // If the chosen temperature is missing, the other of raw.temp and raw.apparentTemperature is used instead, both
        // for the band and for setTemperatures.
        if (WeatherFormatUtils.isMissing(tempForCategory)) {
            if (apparentTempAsMain) tempForCategory = raw.temp
            else tempForCategory = raw.apparentTemperature
        }

        // The band depends on the chosen temperature, the TEMP_PREF setting and whether variable
        // thresholds are enabled.
        val category = TemperatureBand.findCategory(
            tempForCategory,
            IntPreference.TEMP_PREF.read(prefs),
            variableTempThresholds
        )

        val wind = raw.wind
        // With a negative raw.wind, windBeaufort keeps its previous value (0 on a new builder), and
        // that value still goes into conditionState.
        if (wind >= 0f) {
            // The speed is converted to Beaufort and truncated toward zero by toInt.
            windBeaufort = AppSettings.BFRT.convert(wind).toInt()
        }

        // Must be set before setConditionText and setTemperatures, which both pass it to
        // pickText.
        conditionState = CheckParams(condition, category, windBeaufort)
        setConditionText(cloud, visibility, night, precipitationProbability, weatherIndex, condition)
        setTemperatures(tempForCategory, category)

        if (wind >= 0f) {
            val currentWindBeaufort = windBeaufort
            // The label is built from the Beaufort number; force 4 is recorded as "wind_b4".
            statistics.wind = "wind_b$currentWindBeaufort"
            output.windSpeedText = formatWind(currentWindBeaufort, wind)
            val windConditionStringId = textFactory.pickText(
                textManager.mergeTexts(textManager.source.getWindIds(currentWindBeaufort), textManager.getWindIds(currentWindBeaufort)),
                currentWindBeaufort,
                TextInfo.WIND,
                13,
                conditionState,
            )
            val text = resourceTexts.resolveText(context, windConditionStringId)
            // An options phrase at index 2 replaces only the shown description, and windTextId
            // keeps the picked id.
            val optionsText = textManager.options?.getPhrase(textManager.getCategory(), 2)
            output.windDescription = optionsText ?: text
            output.windTextId = windConditionStringId
        } else {
            output.windSpeedText = noDataString
            val stringId = R.string.winds_no_data
            output.windDescription = resourceTexts.resolveText(context, stringId)
            output.windTextId = stringId
        }

        val bearing = raw.windBearing
        if (bearing >= 0) {
            output.windBearingDegrees = bearing
            // The sectors are about 22.5° wide. For example, 200 falls under "≤ 213" and is shown
            // as "SSW (200°)". Anything from 349 up, including values above 360, is shown as N.
            val dir = when {
                bearing <= 11 -> "N"
                bearing <= 33 -> "NNE"
                bearing <= 56 -> "NE"
                bearing <= 78 -> "ENE"
                bearing <= 101 -> "E"
                bearing <= 123 -> "ESE"
                bearing <= 146 -> "SE"
                bearing <= 168 -> "SSE"
                bearing <= 191 -> "S"
                bearing <= 213 -> "SSW"
                bearing <= 236 -> "SW"
                bearing <= 258 -> "WSW"
                bearing <= 281 -> "W"
                bearing <= 303 -> "WNW"
                bearing <= 326 -> "NW"
                bearing <= 348 -> "NNW"
                else -> "N"
            }
            output.windDirection = "$dir ($bearing°)"
        } else {
            output.windDirection = noDataString
        }

        val gust = raw.windGust
        output.windGustText = if (gust >= 0) {
            val unit = AppSettings.BFRT
            // The gust gets its own Beaufort value from raw.windGust; windBeaufort is not touched.
            formatWind(unit.convert(gust).toInt(), gust)
        } else {
            noDataString
        }

        // Replaces the raw copy set in init with a snapshot that carries the condition chosen in
        // setConditionText.
        output.weatherRaw = ImmutableWeatherRaw(mutableRaw)
    }

    /**
     * Each branch sets conditionText and conditionTextId, either directly or through
     * getRainCondition or setSnowText, picks resultConditions and usually a statistics label. The
     * day or night variant of that result then sets the icon and mutableRaw.condition.
     */
    protected open fun setConditionText(cloudAmount: Double, rainAmount: Double, isNight: Boolean, precipProb: Double, weatherCode: Int, condition: WeatherCondition) {
        val resultConditions: WeatherCondition
        val textGen = textFactory
        val stats = statistics
        val texts = textManager
        val weather = output

        when (condition) {
            WeatherCondition.INVALID -> {
                ErrorReporter.log(LogLevel.BUG, logTag, "setCond: invalid cond: " + condition)
                val fallbackText = PhraseUtils.randomNoDataText()
                val text = resourceTexts.resolveText(context, fallbackText)
                weather.conditionText = text
                weather.conditionTextId = fallbackText
                weather.icon = WeatherCondition.INVALID.icon
                resultConditions = condition
            }
            WeatherCondition.SUNNY,
            WeatherCondition.PARTLYCLOUDY_DAY,
            WeatherCondition.OVERCAST,
            WeatherCondition.MOSTLY_CLOUDY,
            WeatherCondition.CLEAR_NIGHT,
            WeatherCondition.PARTLYCLOUDY_NIGHT,
            WeatherCondition.MOSTLY_CLOUDY_NIGHT,
            WeatherCondition.WINDY_STRONG -> {
                val params = conditionState
                val isDay = !isNight
                // The cloud phrases and the resulting condition both come from cloudiness, so
                // WINDY_STRONG or a day/night mismatch is replaced by whatever
                // cloudiness.condition gives.
                val cloudiness = CloudCover.fromAmount(cloudAmount)
                val text: Int

                if (!isDay && texts is IconCatalog) {
                    val nightCloudPhrases = texts.getCloudIdsWithNight(cloudiness)
                    val cloudIntensity = CloudCover.LEVEL_COUNT
                    val cloudLevel = cloudiness.level
                    text = textGen.pickText(nightCloudPhrases, cloudLevel, TextInfo.CLOUDS_NIGHT, cloudIntensity, params)
                } else {
                    if (!isDay) {
                        // A night request to a provider that is not an IconCatalog is reported
                        // through Logger2, and the day cloud phrases are used instead.
                        Logger2.reportException(false, IllegalArgumentException("Text manager doesn't support night: $texts"))
                    }
                    val phrases = texts.mergeTexts(texts.source.getCloudIds(cloudiness), texts.getCloudIds(cloudiness))
                    val cloudLevel = CloudCover.LEVEL_COUNT
                    text = textGen.pickText(phrases, cloudiness.level, TextInfo.CLOUDS_DAY, cloudLevel, params)
                }
                val cloudStatus = cloudiness.condition
                val textString = resourceTexts.resolveText(context, text)
                weather.conditionText = textString
                weather.conditionTextId = text
                stats.conditions = cloudiness.label
                resultConditions = cloudStatus
            }
            WeatherCondition.FOGGY -> {
                stats.conditions = "fog"
                val params = conditionState
                val fogPhraseId = textGen.pickText(texts.mergeTexts(texts.source.getFogIds(), texts.getFogIds()), 0, TextInfo.FOG, 1, params)
                val text = resourceTexts.resolveText(context, fogPhraseId)
                weather.conditionText = text
                weather.conditionTextId = fogPhraseId
                resultConditions = condition
            }
            WeatherCondition.RAINY, WeatherCondition.POURING -> {
                // A negative or NaN amount is replaced with a fixed value. RAINY then gives 5.0
                // (rain_med_light, RAINY) and POURING gives 10.0 (rain_med, POURING).
                resultConditions = if (rainAmount >= 0.0) {
                    getRainCondition(rainAmount, precipProb)
                } else {
                    var cap = 10.0
                    if (condition == WeatherCondition.RAINY) cap = 5.0
                    getRainCondition(cap, precipProb)
                }
            }
            WeatherCondition.SNOWY -> {
                if (rainAmount >= 0.0) {
                    // rainAmount is used as the snow amount. A missing value becomes 10.0, which
                    // counts as snow_med.
                    setSnowText(rainAmount)
                } else {
                    setSnowText(10.0)
                }
                resultConditions = condition
            }
            WeatherCondition.THUNDER -> {
                var thunderPhrase: Int
                val thunderLevel: Int

                // The bands by weatherCode are: negative means future, 0–7 heavy (level 0), 8–10
                // medium (level 1), and above 10 light (level 2). For example, 9 gives
                // thunder_medium.
                when {
                    weatherCode < 0 -> {
                        thunderPhrase = 0
                        thunderLevel = 0
                        stats.conditions = "thunder_future"
                    }
                    weatherCode > 10 -> {
                        thunderPhrase = 2
                        thunderLevel = 2
                        stats.conditions = "thunder_light"
                    }
                    weatherCode > 7 -> {
                        thunderPhrase = 1
                        thunderLevel = 1
                        stats.conditions = "thunder_medium"
                    }
                    else -> {
                        thunderPhrase = 0
                        thunderLevel = 0
                        stats.conditions = "thunder_heavy"
                    }
                }
                val params = conditionState
                val textCategory = texts
                // Thunder phrases come only from textManager.getThunderIds and are not merged with
                // the source ids.
                val thunderPhraseId = textGen.pickText(textCategory.getThunderIds(thunderPhrase), thunderLevel, TextInfo.THUNDER, 3, params)
                val text = resourceTexts.resolveText(context, thunderPhraseId)
                weather.conditionText = text
                weather.conditionTextId = thunderPhraseId
                resultConditions = condition
            }
            WeatherCondition.SLEET -> {
                val params = conditionState
                val textCategory = texts
                val phraseId = textGen.pickText(textCategory.mergeTexts(textCategory.source.getSleetIds(), textCategory.getSleetIds()), 0, TextInfo.SLEET, 1, params)
                val text = resourceTexts.resolveText(context, phraseId)
                weather.conditionText = text
                weather.conditionTextId = phraseId
                stats.conditions = "sleet"
                resultConditions = WeatherCondition.SLEET
            }
            WeatherCondition.WINDY -> {
                val textCategory = texts
                val windyPhraseId = textGen.pickText(textCategory.mergeTexts(textCategory.source.getWindyIds(), textCategory.getWindyIds()), 0, TextInfo.WINDY_COND, 1, conditionState)
                val text = resourceTexts.resolveText(context, windyPhraseId)
                weather.conditionText = text
                weather.conditionTextId = windyPhraseId
                stats.conditions = "windy_condition"
                resultConditions = condition
            }
        }
        // An options phrase at index 0 replaces only the shown condition text; conditionTextId is
        // unchanged.
        texts.options?.getPhrase(texts.getCategory(), 0)?.let { weather.conditionText = it }

        // The variant is picked from isNight and overrides the icon written in the
        // INVALID branch.
        val resultConditionByDaytime = resultConditions.withDaytime(!isNight)
        mutableRaw.condition = resultConditionByDaytime
        output.icon = resultConditionByDaytime.icon
    }

    /**
     * Amounts up to 5 are light, up to 10 medium, and anything above 10 heavy. !(x > 5.0) also
     * sends NaN to light. The level chosen here selects both the phrase ids and the pickText
     * index.
     */
    private fun setSnowText(snowAmount: Double) {
        val intensityLevel: Int
        statistics.apply {
            when {
                !(snowAmount > 5.0) -> {
                    conditions = "snow_light"
                    intensityLevel = 0
                }
                snowAmount <= 10.0 -> {
                    conditions = "snow_med"
                    intensityLevel = 1
                }
                else -> {
                    conditions = "snow_heavy"
                    intensityLevel = 2
                }
            }
        }

        val params = conditionState
        val textCategory = textManager
        val snowPhraseId = textFactory.pickText(
            textCategory.mergeTexts(
                textCategory.source.getSnowIds(intensityLevel),
                textCategory.getSnowIds(intensityLevel)
            ),
            intensityLevel,
            TextInfo.SNOW,
            3,
            params
        )

        val text = resourceTexts.resolveText(context, snowPhraseId)
        output.conditionText = text
        output.conditionTextId = snowPhraseId
    }

    private fun getRainCondition(rainAmount: Double, precipChance: Double): WeatherCondition {

        var condition = WeatherCondition.RAINY

        val stats = this.statistics

        val snowIntensity: Int

        // When the chance of precipitation is below 0.5, amounts above 5 are capped at 5. For
        // example, 12 with a chance of 0.3 becomes 5, which gives rain_med_light and RAINY instead
        // of rain_heavy and POURING.
        val amount = if (precipChance < 0.5 && rainAmount > 5.0) 5.0 else rainAmount

        // The bands are up to 2 light (RAINY), up to 5 medium-light (RAINY), up to 10 medium
        // (POURING) and above that heavy (POURING). Each band's index selects the rain phrase ids.
        when {
            amount <= 2.0 -> {
                stats.conditions = "rain_light"
                snowIntensity = 0
            }
            amount <= 5.0 -> {
                stats.conditions = "rain_med_light"
                snowIntensity = 1
            }
            amount <= 10.0 -> {
                condition = WeatherCondition.POURING
                stats.conditions = "rain_med"
                snowIntensity = 2
            }
            else -> {
                condition = WeatherCondition.POURING
                stats.conditions = "rain_heavy"
                snowIntensity = 3
            }
        }

        val params = conditionState
        val textCategory = this.textManager

        val phraseId = this.textFactory.pickText(
            textCategory.mergeTexts(
                textCategory.source.getRainIds(snowIntensity),
                textCategory.getRainIds(snowIntensity)
            ),
            snowIntensity,
            TextInfo.RAIN,
            4,
            params
        )

        val text = this.resourceTexts.resolveText(this.context, phraseId)
        val output = this.output

        output.conditionText = text
        output.conditionTextId = phraseId

        return condition
    }

    protected fun getString2(resId: Int): String {
        // All label lookups in this class go through the localized-strings object taken from the
        // app-locale context.
        return formatter.getCensoredString(context, resId)
    }

    protected fun getFormattedString(resId: Int, vararg args: Any?): String {
        return formatter.getCensoredFormattedString(context, resId, *args)
    }
}
