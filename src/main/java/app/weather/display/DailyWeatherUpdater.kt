/*
 * Fills a MutableLFWeatherDaily for one forecast day, building on WeatherTextBuilder. The
 * constructor gathers the condition and temperature text ids of the given weathers into two sets.
 * The overridden setConditionText and setTempText regenerate their text while it repeats an id
 * from those sets. setTemperatures formats the min, max and other temperature fields, treating
 * values below -273.15 as no data. updateHeader writes a full localized date, optionally prefixed
 * by a subclass, and a short weekday name, both in the place's time zone; days are never treated
 * as night.
 */
package app.weather.display

import reporting.ErrorReporter
import logging.LogLevel
import app.weather.phrases.FutureIconCatalog
import app.weather.bundle.WeatherCondition
import java.text.DateFormat
import java.text.DateFormatSymbols
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale
import java.util.TimeZone
import pl.bralavia.funnyweather.lfweather.LFWeather
import pl.bralavia.funnyweather.lfweather.MutableLFWeatherDaily
import pl.bralavia.funnyweather.shared.R
import pl.bralavia.funnyweather.AnalyticsLogger
import pl.bralavia.funnyweather.support.LApplication
import pl.bralavia.funnyweather.weatherdata.ImmutableWeatherRaw

open class DailyWeatherUpdater(
    weatherDaily: ImmutableWeatherRaw,
    i: Int,
    locationName: String?,
    textGenerator: UniqueRandomTextGenerator,
    iconCatalog: FutureIconCatalog,
    weathers: Collection<LFWeather>?
) : WeatherTextBuilder<MutableLFWeatherDaily>(
    weatherDaily, locationName, textGenerator, iconCatalog
) {
    /**
     * Text ids already used by the weathers passed to the constructor. They are filled only in
     * init and are only read afterwards.
     */
    private val conditionSet: Set<Int?>
    private val temperatureSet: Set<Int?>

    override val logTag: String
        get() = "SetWeatherDaily"

    override fun isNight(): Boolean {
        return false
    }

    init {
        // The day index i is stored as dayId before any text is built.
        output.dayId = i
        if (weathers == null) {
            temperatureSet = emptySet()
            // With no weathers, both fields share one empty set, so every duplicate check fails
            // and each text is generated exactly once.
            conditionSet = temperatureSet
        }else {
            // Sized for HashSet's default 0.75 load factor. Example: 7 weathers give 7 / 0.75 =
            // 9.33, truncated to 9, plus 1 = 10, which is enough for 7 entries at that load
            // factor.
            val capacity = (weathers.size / 0.75f).toInt() + 1
            conditionSet = HashSet<Int?>(capacity)
            temperatureSet = HashSet<Int?>(capacity)
            for (weather in weathers) {
                (conditionSet as HashSet<Int?>).add(weather.condTextId)
                (temperatureSet as HashSet<Int?>).add(weather.tempTextId)
            }
        }
    }

    public override fun refreshData() {
        with(AnalyticsLogger.instance) {
            logLabel("wstat_conditions_future", statistics.conditions)
            logLabel("wstat_temperature_future", statistics.temperature)
        }
    }

    /**
     * Clamps i to 0 or below before delegating, e.g. 2 becomes 0 and -3 stays -3. The loop is a
     * do-while, so text is built at least once, and after the third try it keeps that text even if
     * its id still repeats.
     */
    final override fun setConditionText(a: Double, b: Double, c: Boolean, d: Double, i: Int, weatherCondition: WeatherCondition) {
        var _a = i
        if (_a > 0) {
            _a = 0
        }

        // Regenerate up to three times while the text repeats one used by another day
        var j = 0
        do {
            super.setConditionText(a, b, c, d, _a, weatherCondition)
            j++
        }while (conditionSet.contains(output.condTextId) && j < 3)
    }

    /**
     * The parameter a is not read. Each source value below -273.15 yields noDataString, or for the
     * main text the temperature_no_data string and its id.
     */
    final override fun setTemperatures(a: Double, weatherCondition: TemperatureBand) {
        var c = raw.tempMax
        if (c >= -273.15) {
            val s = formatTemp(c, isNotPolish, false)
            output.dewPointText = s
            setTempText(c, weatherCondition)
            setDewPointText(c)
        }else {
            output.tempText = resourceTexts.resolveText(context, R.string.temperature_no_data)
            output.tempTextId = R.string.temperature_no_data
            output.dewPointText = noDataString
            output.dewPointDegree = ""
        }
        c = raw.tempMin
        if (c >= -273.15) {
            val s = formatTemp(c, isNotPolish, false)
            output.tempMinText = s
        }else {
            output.tempMinText = noDataString
        }
        c = raw.tempMax
        if (c >= -273.15) {
            val s = formatTemp(c, isNotPolish, false)
            output.tempMaxText = s
        }else {
            output.tempMaxText = noDataString
        }
        // With apparentTempAsMain, the feels-like slot shows raw.temp; otherwise it shows
        // raw.apparentTemperature.
        c = if (apparentTempAsMain) raw.temp else raw.apparentTemperature
        if (c >= -273.15) {
            val s = formatTemp(c, isNotPolish, false)
            output.feelsLikeText = s
        }else {
            output.feelsLikeText = noDataString
        }
        c = raw.dewPoint
        if (c >= -273.15) {
            val s = formatTemp(c, isNotPolish, false)
            output.heatIndexText = s
        }else {
            output.heatIndexText = noDataString
        }
    }

    /**
     * The base text is built at least once. After the third attempt the last result stays even if
     * its id is still in temperatureSet.
     */
    final override fun setTempText(temp: Double, weatherCondition: TemperatureBand) {
        // Regenerate up to three times while the text repeats one used by another day
        var i = 0
        do {
            super.setTempText(temp, weatherCondition)
            i++
        }while (temperatureSet.contains(output.tempTextId) && i < 3)
    }

    /**
     * Null by default. A subclass that returns text gets it placed before the date as "prefix, ".
     */
    open val prefix: String?
        get() = null

    final override fun updateHeader() {
        super.updateHeader()
        val weatherDaily = raw
        val timestamp = weatherDaily.timestamp
        // A missing or non-positive timestamp is reported, and date and dayNameShort keep the
        // empty strings from createWeather.
        if (timestamp <= 0L) {
            ErrorReporter.report(
                LogLevel.WEATHER_EXCEPTION,
                "SetWeatherDaily",
                "setWeather: no timestamp"
            )
            return
        }
        val sb = StringBuilder(32)
        val prefix = prefix
        if (prefix != null) {
            (sb.append(prefix)).append(", ")
        }
        // The date and weekday are taken in the place's time zone, or the device's when the place has none.
        val zone = raw.timeZone ?: TimeZone.getDefault()
        // Uses FULL style in the device's default locale, so the wording follows the device
        // language while the day itself follows the place's zone.
        val format = DateFormat.getDateInstance(
            DateFormat.FULL, Locale.getDefault()
        ).apply { timeZone = zone }.format(Date(timestamp))
        (sb.append(format)).toString().also { output.date = it }

        // shortWeekdays is indexed by Calendar.DAY_OF_WEEK, which runs from 1 (Sunday) to 7
        // (Saturday), and element 0 is not a weekday. For example, a Wednesday reads index 4.
        val weekDays = DateFormatSymbols.getInstance().shortWeekdays

        val gregorianCalendar = GregorianCalendar(zone)
        gregorianCalendar.timeInMillis = timestamp
        output.dayNameShort = weekDays[gregorianCalendar[Calendar.DAY_OF_WEEK]]
    }

    final override fun createWeather(): MutableLFWeatherDaily {
        return MutableLFWeatherDaily().apply {
            dayNameShort = ""
            date = ""
        }
    }
}
