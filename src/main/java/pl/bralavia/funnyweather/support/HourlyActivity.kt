/*
 * Shows an hour-by-hour forecast for one location as a line chart with five tabs and a card that
 * describes the selected hour. The list of hours comes from the intent built by createIntent, from
 * saved state, or from onWeatherUpdate once a sync for the same location arrives. refreshChart is
 * the central step: it rebuilds the x labels and the series for currentTab from hourlies, then
 * calls the tab's show method, which fills the card for the index from getSelectedIndex. Chart
 * taps set selectedHour, and menu items toggle local or forecast time or read the card aloud.
 * initContent must run first, because it binds every view and builds the time format that the
 * other methods use.
 */
package pl.bralavia.funnyweather.support

import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.content.res.Resources
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.addCallback
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import app.activity.BackPressCallback
import app.compat.getParcelableArrayListCompat
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.analytics.FirebaseAnalytics
import app.platform.isAndroid14OrLater
import logging.LogLevel
import app.dialog.WaitDialog
import app.dispatch2.ChartValueFormatter
import app.util.PhraseIds
import androidx.core.content.IntentCompat
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import app.log.Logger2
import markers.ChartMarkerView
import pl.bralavia.funnyweather.b.UnreachableStatementError
import pl.bralavia.funnyweather.AnalyticsLogger
import pl.bralavia.funnyweather.AppLanguage
import pl.bralavia.funnyweather.BannerAdActivity
import pl.bralavia.funnyweather.LRuntimeException
import pl.bralavia.funnyweather.LocaleHelper
import pl.bralavia.funnyweather.Location2
import pl.bralavia.funnyweather.LocationHelper
import pl.bralavia.funnyweather.LocationInfo
import pl.bralavia.funnyweather.AppSettings
import pl.bralavia.funnyweather.PrecipitationUnit
import pl.bralavia.funnyweather.PressureUnit
import pl.bralavia.funnyweather.R
import pl.bralavia.funnyweather.charts.ChartMarkerData
import pl.bralavia.funnyweather.charts.LEntry
import pl.bralavia.funnyweather.lfweather.ImmutableLFWeatherHourly
import pl.bralavia.funnyweather.lfweather.LFWeatherHourly
import pl.bralavia.funnyweather.shared.R as SharedR
import pl.bralavia.funnyweather.weatherservicebroker.UpdateResult
import app.jobs.TimeZones
import reporting.ErrorReporter
import app.prefs.BooleanPreference
import app.prefs.IntPreference
import app.sync.SyncReceiver
import app.sync.WeatherListener
import app.weather.display.PhenomenonUtils
import app.weather.display.TemperatureBand
import pl.bralavia.funnyweather.cards.iconRes
import app.weather.phrases.PhraseUtils
import app.theme.AppColors
import app.util2.AppUtils2
import app.util2.MenuItems as MenuHolder
import ui.SystemBars
import app.util2.ToastLength
import app.util2.TtsHelper
import app.util4.AppUtils
import pl.bralavia.commons.ParcelableEnum
import widgets.WidgetUpdater
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlin.random.Random

/**
 * Chart taps arrive through OnChartValueSelectedListener and sync results through WeatherListener.
 * Both feed the same fields and the same card and chart methods below.
 */
class HourlyActivity :
    BannerAdActivity(), OnChartValueSelectedListener, WeatherListener {
    /**
     * Locale that timeFormat was built for, kept so initContent rebuilds the format only when the
     * default locale has changed.
     */
    lateinit var locale: Locale
    /**
     * Shared formatter for the x-axis hour labels. refreshChart sets its timeZone for each hour in
     * turn, so after a redraw it holds the zone of the last non-null hour.
     */
    lateinit var timeFormat: SimpleDateFormat

    /**
     * Hour labels for the x axis, where index i labels hourlies[i]. lineData wraps this same list,
     * and the multi-series tabs pass it to their own LineData, so it is cleared and refilled in
     * place, never replaced.
     */
    val xLabels: ArrayList<String> = ArrayList(50)
    /**
     * Series for the temperature and pressure tabs. mainDataSet wraps this list, so it is refilled
     * in place. onSaveInstanceState stores it and initContent restores it.
     */
    val entries: ArrayList<Entry> = ArrayList(50)
    /**
     * Single series over entries. setupChartDefaults refreshes its styling and its min and max.
     */
    val mainDataSet: LineDataSet = LineDataSet("", entries)
    /**
     * Chart data for the single-series tabs, pairing xLabels with mainDataSet. It is attached to
     * the chart again each time one of those tabs is drawn.
     */
    val lineData: LineData = LineData(xLabels, ArrayList<LineDataSet>().apply {
        add(mainDataSet)
    })
    /**
     * Created in initContent with the theme colors and re-tinted in setColors.
     */
    lateinit var markerView: ChartMarkerView
    /**
     * Background of the chart container. It is created on the first setColors call and only
     * recolored after that.
     */
    var background: ColorDrawable? = null
    /**
     * Text-to-speech helper. It is created on the first listen request and shut down in onDestroy.
     */
    var shareHelper: TtsHelper? = null

    public override lateinit var coordinator: CoordinatorLayout

    lateinit var chartContainer: ViewGroup

    lateinit var bottomNav: BottomNavigationView

    lateinit var primaryPanel: View

    lateinit var secondaryPanel: View

    lateinit var chart: LineChart

    lateinit var titleView: TextView

    lateinit var iconView: ImageView

    lateinit var valueView: TextView

    lateinit var subtitleView: TextView

    lateinit var precipProbView: TextView

    lateinit var precipIntensityView: TextView

    lateinit var humidityView: TextView

    /**
     * Id that describes the selected hour on the temperature, cloud and wind tabs. Only the
     * analytics label after speaking uses it. It is 0 where a tab or a missing hour has none.
     */
    var selectedIconId = 0

    /**
     * Tab index: 0 temperature, 1 cloud cover and UV, 2 wind, 3 precipitation, 4 pressure.
     * menuIdForTab throws for any value outside 0..4.
     */
    var currentTab = 0
    /**
     * Index into hourlies of the hour shown in the card. -1 means none was chosen, and
     * getSelectedIndex turns it into 0 on its first read.
     */
    var selectedHour = -1
    /**
     * When true, labels and the subtitle use the forecast's own time zone where it has one. The
     * switch_time_mode menu item toggles it.
     */
    var remoteTime = false

    /**
     * Hourly forecasts in display order. Elements are cast to LFWeatherHourly and may be null; a
     * null hour draws as a gap marked n/a. The field stays null until data arrives.
     */
    var hourlies: ArrayList<*>? = null
    var precipUnit: String? = null
    var windUnit: String? = null
    var pressureUnit: String? = null
    var distanceUnit: String? = null

    override fun getScreenTitle(): String = "HourlyActivity"

    lateinit var precipTitleView: TextView

    lateinit var cardView: CardView

    lateinit var secondIconView: ImageView

    lateinit var sideTitleView: TextView

    lateinit var unitView: TextView

    lateinit var sideValueView: TextView

    lateinit var precipIconView: ImageView

    lateinit var humidityIconView: ImageView

    lateinit var windIconView: ImageView

    public override lateinit var toolbar: Toolbar

    /**
     * Waiting dialog, dismissed once weather arrives or the screen is destroyed.
     */
    var pendingTask: WaitDialog? = null
    /**
     * Receiver this activity registers with in initContent, kept so that onDestroy can unregister.
     */
    var locationProvider: SyncReceiver? = null
    /**
     * Localized n/a text, loaded in initContent and shown in card fields when an hour has no data.
     */
    var noDataText: String? = null
    /**
     * Set while the screen started without a list and is waiting for a sync. It is cleared when an
     * update arrives.
     */
    var noWeatherData = false
    /**
     * True when the intent asked for a specific hour. refreshChart highlights that hour once and
     * then clears the flag.
     */
    var highlightPending = false

    override fun onWeatherUpdate(update: UpdateResult) {
        // Only updates for the location this screen was opened for are taken.
        if (update.location != Location2.fromOrdinal(intent.getIntExtra("pl.bralavia.funnyweather.extra.forLocation", 0))) return
        // A finished update decides the outcome even when it carries neither weather nor an error.
        val finished = update.isFinished()
        val error = update.error
        val weatherBundle = update.weather
        // Operator precedence makes this (no list yet and the update carries an error or bundle)
        // OR the update is finished. Once hourlies is loaded, only a finished update replaces it
        // or sends the user away.
        if (hourlies == null && (error != null || weatherBundle != null) || finished) {
            noWeatherData = false
            pendingTask?.dismiss()
            val weatherList = weatherBundle?.hourly
            if (weatherList != null) {
                // Copied into a new ArrayList so this screen owns its list. refreshChart then
                // rebuilds the labels, series and card from it.
                hourlies = ArrayList(weatherList)
                refreshChart()
            } else {
                // The update has no hourly list, so there is nothing to draw. The screen hands
                // over to MainActivity with the error code and closes.
                val intent = Intent(this, MainActivity::class.java)
                // -1 stands for "no sync error known"; MainActivity reads the SyncError ordinal.
                val ordinal = error?.ordinal ?: -1
                intent.putExtra("pl.bralavia.funnyweather.extra.errorCode", ordinal)
                startActivity(intent)
                finish()
            }
        }
    }

    /**
     * Applies the theme to the card, the chart axes and legend, the bottom navigation and the
     * chart background. Every lateinit view is read here, so initContent must already have bound
     * them.
     */
    override fun setColors(colors: AppColors) {
        super.setColors(colors)
        cardView.setCardBackgroundColor(colors.cardBackground)
        val surfaceTitle = colors.cardTitle
        titleView.setTextColor(surfaceTitle)
        val surface = colors.cardText
        iconView.setColorFilter(surface)
        subtitleView.setTextColor(surface)
        valueView.setTextColor(surface)
        secondIconView.setColorFilter(surface)
        sideTitleView.setTextColor(surfaceTitle)
        sideValueView.setTextColor(surface)
        precipTitleView.setTextColor(surface)
        unitView.setTextColor(surface)
        precipIconView.setColorFilter(surface)
        humidityIconView.setColorFilter(surface)
        windIconView.setColorFilter(surface)
        precipProbView.setTextColor(surface)
        precipIntensityView.setTextColor(surface)
        humidityView.setTextColor(surface)
        val textPrimary = colors.chartText
        chart.legend.textColor = textPrimary
        chart.xAxis.textColor = textPrimary
        chart.lineData?.setValueTextColor(textPrimary)
        chart.axisLeft.textColor = textPrimary
        chart.axisRight.textColor = textPrimary
        // Icons get a single-color tint built from the default color of navTint, while the item
        // text takes the ColorStateList itself.
        val tintFocused = ColorStateList.valueOf(colors.navTint)
        bottomNav.itemIconTintList = ColorStateList.valueOf(tintFocused.defaultColor)
        bottomNav.itemTextColor = tintFocused
        bottomNav.setBackgroundColor(colors.navBackground)
        val primary = colors.background
        // The drawable is made once and reused. Later calls change its color only when the theme
        // background differs.
        if (background == null) {
            background = ColorDrawable(primary)
        }
        chartContainer.background = background
        if (background!!.color != primary) {
            background!!.color = primary
        }
        markerView.setColors(colors)
        // The system navigation bar is tinted only when AppUtils reports that the device has one.
        if (AppUtils.hasNavigationBar(this)) {
            SystemBars.setNavigationBarColor(this, colors.navBackground)
        }
    }

    override val adUnitId: String get() {
        return "ca-app-pub-0000000000000000/0000000000"
    }

    override val adLabel: String get() {
        return "ban_hourly"
    }

    /**
     * Resource text with its line breaks turned into spaces, for labels written over two lines.
     * For example, "Cloud" and "cover" on two lines become "Cloud cover".
     */
    fun getCleanString(resId: Int): String {
        return getTextRes(resId).replace('\n', ' ')
    }

    /**
     * Number of hours in hourlies, or 0 before any have arrived. It is the loop bound for every
     * label and series loop.
     */
    fun getHourCount(): Int = hourlies?.size ?: 0

    /**
     * Resolves selectedHour to a usable index. A negative value is first clamped to 0 and stored
     * back. The result is -1 when there is no list or the index is past its end. Example: -1 with
     * 24 hours gives 0, and 30 with 24 hours gives -1.
     */
    fun getSelectedIndex(): Int {
        if (selectedHour < 0) selectedHour = 0
        return if (hourlies != null && selectedHour < hourlies!!.size) selectedHour else -1
    }

    /**
     * Returns the hour at index, or null for a negative index or a null element. An index of 0 or
     * more requires hourlies to be set and the index to be in range, so callers pass the result of
     * getSelectedIndex.
     */
    fun weatherAt(index: Int): LFWeatherHourly? = if (index < 0) null else hourlies!![index] as LFWeatherHourly?

    fun hasWeatherData(): Boolean = hourlies?.isNotEmpty() == true

    /**
     * refreshChart and onMenuWrapped both call this, so the item follows the data as it arrives or
     * changes.
     */
    fun updateMenuItems(menu: MenuHolder) {
        // The time mode switch only makes sense when the forecast carries its own time zone
        val enabled = hasWeatherData() &&
            (hourlies!!.firstOrNull { it != null } as LFWeatherHourly?)?.raw?.timeZone != null
        menu.getItem(R.id.switch_time_mode).setEnabled(enabled).setVisible(enabled)
    }

    /**
     * Finishes the single-series tabs, temperature and pressure, after the caller has refilled
     * entries and xLabels. It styles mainDataSet, recomputes its bounds, attaches lineData, sets
     * the marker, and leaves the right axis blank with an automatic maximum.
     */
    fun setupChartDefaults() {
        mainDataSet.setDrawFilled(true)
        mainDataSet.setDrawCircles(true)
        mainDataSet.setDrawValues(true)
        chart.legend.isEnabled = false
        chart.description = null
        val colors = themeDelegate.colors
        mainDataSet.color = colors.chartLine
        mainDataSet.setValueTextColor(colors.chartLine)
        // Bounds are recalculated over all entries and labels, because the same objects were
        // refilled in place and the bounds computed earlier no longer match them.
        mainDataSet.calcMinMax(0, mainDataSet.yVals.size - 1)
        lineData.calcMinMax(0, lineData.xValCount - 1)
        lineData.notifyDataChanged()
        setChartData(lineData)
        chart.invalidate()
        chart.setMarkerView(markerView)

        val rightAxis = chart.axisRight
        rightAxis.valueFormatter = valueFormatter
        rightAxis.resetAxisMaxValue()
    }

    /**
     * Redraws the screen for currentTab. It dismisses the wait dialog once data exists, updates
     * the menu and action bar, rebuilds the x labels and the tab's series and axes, and fills the
     * card through the tab's show method. It then highlights a pending hour. A RuntimeException
     * from the chart is reported and ends the screen.
     */
    fun refreshChart() {
        if (pendingTask != null && hasWeatherData()) {
            pendingTask!!.dismiss()
        }
        menuWrapper?.let { updateMenuItems(it) }
        updateActionBar()
        // xValues is the xLabels field itself, so the labels built here are the ones lineData
        // wraps and the per-tab LineData objects use.
        val xValues = xLabels
        if (hourlies != null) {
            val count = getHourCount()
            xValues.clear()
            for (i in 0 until count) {
                val weather = hourlies!![i] as LFWeatherHourly?
                if (weather == null) {
                    // A null hour still takes a label slot, so label i stays aligned with entry i.
                    xValues.add(i, "")
                } else {
                    val hour = weather.timestampRaw
                    // With remoteTime on and a zone in the hour's raw data, the label uses the
                    // forecast's zone. With remoteTime off, or no zone, it uses the device's
                    // default zone.
                    val tz = if (remoteTime && (weather.raw.timeZone != null)) weather.timeZone else null
                    timeFormat.timeZone = tz ?: TimeZone.getDefault()
                    xValues.add(i, timeFormat.format(Date(hour)))
                }
            }
        }
        val entries = entries
        val valFormatter = valueFormatter
        // Each branch fills the card first, then rebuilds the series only when hourlies exists.
        // Tabs 0 and 4 refill the shared entries and finish through setupChartDefaults. Tabs 1 to
        // 3 build fresh data sets and a new LineData over the same xLabels.
        when (currentTab) {
            0 -> {
                showTemperature()
                val hourlies = hourlies
                if (hourlies != null) {
                    entries.clear()
                    val label = getTextRes(SharedR.string.temperature)
                    val count = getHourCount()
                    for (i in 0 until count) {
                        val weather = hourlies[i] as LFWeatherHourly?
                        if (weather == null) {
                            // For a null hour, a NaN value at x index i keeps the positions
                            // aligned, and the marker reads n/a.
                            entries.add(i, LEntry(Float.NaN, i, ChartMarkerData(label, getTextRes(SharedR.string.n_a))))
                        } else {
                            // The plotted value is the numeric temperature, while the marker shows
                            // its formatted text.
                            entries.add(i, LEntry(weather.temperature.toFloat(), i, ChartMarkerData(label, weather.tempFormatted)))
                        }
                    }
                    // Temperature uses whole-degree steps with labels from HourlyCallbacks(this,
                    // 0), and both bounds follow the data.
                    val leftAxis = chart.axisLeft
                    leftAxis.granularity = 1.0f
                    leftAxis.valueFormatter = HourlyCallbacks(this, 0)
                    leftAxis.resetAxisMinValue()
                    leftAxis.resetAxisMaxValue()
                    // The right axis gets the blank formatter on single-series tabs.
                    chart.axisRight.valueFormatter = valFormatter
                    setupChartDefaults()
                }
            }
            1 -> {
                showCloudCover()
                val hourlies = hourlies
                if (hourlies != null) {
                    val count = getHourCount()
                    // Two series of count entries each: cloud cover against the left axis and UV
                    // index against the right.
                    val cloudEntries = ArrayList<Entry>(count)
                    val uvEntries = ArrayList<Entry>(count)
                    val cloudLabel = getCleanString(SharedR.string.cloud_cover)
                    val uvLabel = getCleanString(SharedR.string.uv_index)
                    // Largest UV index seen, starting from 0. It picks the right axis range below.
                    var maxUv = 0
                    for (i in 0 until count) {
                        val weather = hourlies[i] as LFWeatherHourly?
                        if (weather == null) {
                            val na = getTextRes(SharedR.string.n_a)
                            cloudEntries.add(i, LEntry(Float.NaN, i, ChartMarkerData(cloudLabel, na)))
                            uvEntries.add(i, LEntry(Float.NaN, i, ChartMarkerData(uvLabel, na)))
                            continue
                        }
                        cloudEntries.add(i, LEntry(weather.cloudCover.toFloat(), i, ChartMarkerData(cloudLabel, weather.cloudsFormatted)))
                        val uv = weather.raw.uvIndex
                        maxUv = uv.coerceAtLeast(maxUv)
                        uvEntries.add(i, LEntry(uv.toFloat(), i, ChartMarkerData(uvLabel, weather.uvIndexFormatted)))
                    }
                    val cloudDataSet = LineDataSet(cloudLabel, cloudEntries)
                    val uvDataSet = LineDataSet(uvLabel, uvEntries)
                    // UV plots against the right axis, so its scale is independent of the 0..1
                    // cloud axis.
                    uvDataSet.axisDependency = YAxis.AxisDependency.RIGHT
                    val dataSets = ArrayList<LineDataSet>(2)
                    dataSets.add(cloudDataSet)
                    dataSets.add(uvDataSet)
                    val leftAxis = chart.axisLeft
                    leftAxis.granularity = 0.1f
                    leftAxis.valueFormatter = ChartValueFormatter.PERCENT
                    val rightAxis = chart.axisRight
                    rightAxis.granularity = 1.0f
                    rightAxis.valueFormatter = ChartValueFormatter.INTEGER
                    rightAxis.resetAxisMinValue()
                    rightAxis.resetAxisMaxValue()
                    chart.legend.isEnabled = true
                    // While every UV value is below 11 the right axis is fixed at 14; a maximum of
                    // 7, for example, still shows 0..14. From 11 upward the maximum follows the
                    // data.
                    if (maxUv < 11) {
                        rightAxis.setAxisMaxValue(14.0f)
                    } else {
                        rightAxis.resetAxisMaxValue()
                    }
                    // Cloud cover is drawn on a fixed 0..1 axis with percent labels in steps of
                    // 0.1.
                    leftAxis.setAxisMaxValue(1.0f)
                    leftAxis.setAxisMinValue(0.0f)
                    val colors = themeDelegate.colors
                    // The UV line uses secondarytext. If that equals the theme line color, it
                    // falls back to another color so the two lines stay distinct.
                    var secondaryColor = ContextCompat.getColor(this, R.color.secondarytext)
                    if (secondaryColor == colors.chartLine) {
                        secondaryColor = ContextCompat.getColor(this, R.color.primary_text_default_material_light)
                    }
                    val primaryColor = colors.chartLine
                    cloudDataSet.color = primaryColor
                    cloudDataSet.setValueTextColor(primaryColor)
                    uvDataSet.color = secondaryColor
                    uvDataSet.setValueTextColor(secondaryColor)
                    chart.setMarkerView(markerView)
                    // New LineData over the shared labels. This tab does not touch the shared
                    // lineData and mainDataSet.
                    val data = LineData(xValues, dataSets)
                    data.notifyDataChanged()
                    setChartData(data)
                    chart.invalidate()
                }
            }
            2 -> {
                showWind()
                val hourlies = hourlies
                if (hourlies != null) {
                    // Wind and gust both plot against the left axis, which starts at 0 and is
                    // labelled by HourlyCallbacks(this, 1).
                    val windEntries = ArrayList<Entry>(50)
                    val gustEntries = ArrayList<Entry>(50)
                    val windLabel = getTextRes(SharedR.string.wind)
                    val gustLabel = getCleanString(SharedR.string.wind_gust)
                    val count = getHourCount()
                    for (i in 0 until count) {
                        val weather = hourlies[i] as LFWeatherHourly?
                        if (weather == null) {
                            val na = getTextRes(SharedR.string.n_a)
                            windEntries.add(i, LEntry(Float.NaN, i, ChartMarkerData(windLabel, na)))
                            gustEntries.add(i, LEntry(Float.NaN, i, ChartMarkerData(gustLabel, na)))
                            continue
                        }
                        windEntries.add(i, LEntry(weather.windSpeed.toFloat(), i, ChartMarkerData(windLabel, weather.windFormatted)))
                        gustEntries.add(i, LEntry(weather.windGust.toFloat(), i, ChartMarkerData(gustLabel, weather.windGustFormatted)))
                    }
                    val windDataSet = LineDataSet(windLabel, windEntries)
                    val gustDataSet = LineDataSet(gustLabel, gustEntries)
                    val dataSets = ArrayList<LineDataSet>(2)
                    dataSets.add(windDataSet)
                    dataSets.add(gustDataSet)
                    chart.legend.isEnabled = true
                    val colors = themeDelegate.colors
                    // The gust line uses secondarytext, or accent when secondarytext equals the
                    // theme line color.
                    var windColor = ContextCompat.getColor(this, R.color.secondarytext)
                    if (windColor == colors.chartLine) {
                        windColor = ContextCompat.getColor(this, R.color.accent)
                    }
                    chart.setMarkerView(markerView)
                    val leftAxis = chart.axisLeft
                    leftAxis.granularity = 0.1f
                    leftAxis.valueFormatter = HourlyCallbacks(this, 1)
                    leftAxis.setAxisMinValue(0.0f)
                    leftAxis.resetAxisMaxValue()
                    chart.axisRight.valueFormatter = valFormatter
                    val primaryColor = colors.chartLine
                    windDataSet.color = primaryColor
                    windDataSet.setValueTextColor(primaryColor)
                    gustDataSet.color = windColor
                    gustDataSet.setValueTextColor(windColor)
                    val data = LineData(xValues, dataSets)
                    data.notifyDataChanged()
                    setChartData(data)
                    chart.invalidate()
                }
            }
            3 -> {
                showPrecipitation()
                val hourlies = hourlies
                if (hourlies != null) {
                    // Three series: probability and humidity against the left 0..1 percent axis,
                    // and intensity against the right axis from 0 upward, labelled by
                    // HourlyCallbacks(this, 2).
                    val probEntries = ArrayList<Entry>(50)
                    val intensityEntries = ArrayList<Entry>(50)
                    val humidityEntries = ArrayList<Entry>(50)
                    val probLabel = getCleanString(SharedR.string.precip_probability)
                    val intensityLabel = getTextRes(SharedR.string.precip_intensity)
                    val humidityLabel = getTextRes(SharedR.string.humidity)
                    val count = getHourCount()
                    for (i in 0 until count) {
                        val weather = hourlies[i] as LFWeatherHourly?
                        if (weather == null) {
                            val na = getTextRes(SharedR.string.n_a)
                            probEntries.add(i, LEntry(Float.NaN, i, ChartMarkerData(probLabel, na)))
                            intensityEntries.add(i, LEntry(Float.NaN, i, ChartMarkerData(intensityLabel, na)))
                            humidityEntries.add(i, LEntry(Float.NaN, i, ChartMarkerData(humidityLabel, na)))
                            continue
                        }
                        // Probability plots the raw number and shows formatted text in the marker.
                        // Intensity plots precipIntensity2 and shows precipIntensity as its text.
                        probEntries.add(i, LEntry(weather.raw.precipProbability.toFloat(), i, ChartMarkerData(probLabel, weather.precipProbability)))
                        intensityEntries.add(i, LEntry(weather.precipIntensity2.toFloat(), i, ChartMarkerData(intensityLabel, weather.precipIntensity)))
                        humidityEntries.add(i, LEntry(weather.humidity.toFloat(), i, ChartMarkerData(humidityLabel, weather.humidityFormatted)))
                    }
                    val probDataSet = LineDataSet(probLabel, probEntries)
                    val intensityDataSet = LineDataSet(intensityLabel, intensityEntries)
                    val humidityDataSet = LineDataSet(humidityLabel, humidityEntries)
                    val dataSets = ArrayList<LineDataSet>(3)
                    dataSets.add(probDataSet)
                    dataSets.add(intensityDataSet)
                    dataSets.add(humidityDataSet)
                    chart.legend.isEnabled = true
                    val colors = themeDelegate.colors
                    // Humidity uses windy_surface, or a fallback color resource when windy_surface
                    // equals the theme line color.
                    var precipProbColor = ContextCompat.getColor(this, R.color.windy_surface)
                    if (precipProbColor == colors.chartLine) {
                        precipProbColor = ContextCompat.getColor(this, 2131099721)
                    }
                    // Intensity takes the theme line color. Probability takes secondarytext, or
                    // accent when secondarytext equals the theme line color.
                    var intensityColor = ContextCompat.getColor(this, R.color.secondarytext)
                    val primaryColor = colors.chartLine
                    if (intensityColor == primaryColor) {
                        intensityColor = ContextCompat.getColor(this, R.color.accent)
                    }
                    intensityDataSet.color = primaryColor
                    intensityDataSet.setValueTextColor(primaryColor)
                    probDataSet.color = intensityColor
                    probDataSet.setValueTextColor(intensityColor)
                    humidityDataSet.color = precipProbColor
                    humidityDataSet.setValueTextColor(precipProbColor)
                    intensityDataSet.axisDependency = YAxis.AxisDependency.RIGHT
                    val leftAxis = chart.axisLeft
                    leftAxis.valueFormatter = ChartValueFormatter.PERCENT
                    leftAxis.granularity = 0.1f
                    leftAxis.setAxisMinValue(0.0f)
                    leftAxis.setAxisMaxValue(1.0f)
                    val rightAxis = chart.axisRight
                    rightAxis.granularity = 0.1f
                    rightAxis.setAxisMinValue(0.0f)
                    rightAxis.resetAxisMaxValue()
                    rightAxis.valueFormatter = HourlyCallbacks(this, 2)
                    val data = LineData(xValues, dataSets)
                    data.notifyDataChanged()
                    setChartData(data)
                    chart.invalidate()
                }
            }
            4 -> {
                showPressure()
                val hourlies = hourlies
                if (hourlies != null) {
                    // Pressure reuses the shared entries, the same way temperature does.
                    entries.clear()
                    val count = getHourCount()
                    val label = getCleanString(SharedR.string.atmospheric_pressure)
                    for (i in 0 until count) {
                        val weather = hourlies[i] as LFWeatherHourly?
                        if (weather == null) {
                            entries.add(i, LEntry(Float.NaN, i, ChartMarkerData(label, getTextRes(SharedR.string.n_a))))
                        } else {
                            // The plotted value is the raw pressure divided by the factor of the
                            // unit read from prefs, looked up again for each hour. The marker
                            // shows the formatted string.
                            entries.add(i, LEntry((weather.raw.pressure / PressureUnit.fromPrefs(prefs).factor).toFloat(), i, ChartMarkerData(label, weather.pressureFormatted)))
                        }
                    }
                    // Pressure uses whole-unit steps with labels from HourlyCallbacks(this, 3),
                    // and both bounds follow the data.
                    val leftAxis = chart.axisLeft
                    leftAxis.granularity = 1.0f
                    leftAxis.valueFormatter = HourlyCallbacks(this, 3)
                    leftAxis.resetAxisMinValue()
                    leftAxis.resetAxisMaxValue()
                    chart.axisRight.valueFormatter = valFormatter
                    setupChartDefaults()
                }
            }
            else -> Logger2.reportException(false, IllegalStateException("Unknown tab: $currentTab"))
        }
        // An unknown tab is only reported and leaves the chart as it was. If the refresh below
        // throws a RuntimeException, the error path runs instead.
        try {
            chart.notifyDataSetChanged()
            val index = getSelectedIndex()
            // The requested hour is highlighted once, on the first redraw with a valid index.
            // Later redraws leave highlighting to the user's taps.
            if (highlightPending && index >= 0) {
                chart.highlightValue(index)
                highlightPending = false
            }
            chart.invalidate()
            // HourlyTask(this, 2) is queued on the chart, so it runs after this redraw has
            // returned.
            chart.post(HourlyTask(this, 2))
        } catch (ex: RuntimeException) {
            // Error path: it tells the user, reports what was inconsistent, then finishes the
            // activity.
            AppUtils2.showToastFromResource(this, SharedR.string.something_went_wrong, ToastLength.LENGTH_LONG)
            val lineData = chart.lineData
            if (lineData != null) {
                // desc names the first data set whose entry count exceeds the xVals size of the
                // lineData field, or stays unknown when none does. Example: a set at index 1 with
                // 25 entries against 24 labels is named with its index and both counts.
                var desc = "unknown"
                run {
                    var i = 0
                    val size = lineData.dataSets.size
                    while (i < size) {
                        val dataSet = lineData.dataSets[i] as LineDataSet
                        val entryCount = dataSet.yVals.size
                        val xValsCount = this.lineData.xVals.size
                        if (entryCount > xValsCount) {
                            desc = "lineData.getDataSets()[" + i + "].getEntryCount(): " + entryCount + ", xValsCount: " + xValsCount
                            return@run
                        }
                        i++
                    }
                    desc = "unknown"
                }
                // Short tab name for the report.
                val tab = when (currentTab) {
                    0 -> "temp"
                    1 -> "clouds"
                    2 -> "wind"
                    3 -> "precip"
                    4 -> "press"
                    else -> "unknown: $currentTab"
                }
                // The report carries the sizes of hourlies, the labels and the shared series, so
                // their lengths can be compared.
                Logger2.reportException(false, LRuntimeException(ex, "Inconsistent data length; current tab: $tab" + ", hourlies: " + getHourCount() + ", xLabels: " + xValues.size + ", mDataSet entries: " + mainDataSet.yVals.size + ", inconsistency at: $desc"))
            } else {
                Logger2.reportException(false, LRuntimeException(ex, "Problem with chart data. Line data is null"))
            }
            finish()
        }
    }

    /**
     * Sets up the screen in this order: time format and unit symbols, view binding, intent extras
     * for hour, tab and list, a sync request when the list is missing, saved state, receiver
     * registration, then chart behaviour. Every other method reads the views bound here.
     */
    override fun initContent(savedInstanceState: Bundle?) {
        val hour24 = android.text.format.DateFormat.is24HourFormat(this)
        // Rebuilt only on first use or when the default locale changed. The skeleton follows the
        // 24-hour setting ("HH:mm" or "hh:mm a") and becomes the locale's best matching pattern.
        if (!::timeFormat.isInitialized || locale != Locale.getDefault()) {
            locale = Locale.getDefault()
            timeFormat = SimpleDateFormat(android.text.format.DateFormat.getBestDateTimePattern(locale, if (hour24) "HH:mm" else "hh:mm a"), locale)
        }
        val prefs = prefs
        precipUnit = LocationHelper.readTempUnit(prefs).symbol
        // Every language except Polish gets a space between the number and the temperature unit.
        if (LocaleHelper.getAppLanguage(this) != AppLanguage.POLISH) {
            precipUnit = " $precipUnit"
        }
        windUnit = AppSettings.fromPrefs(prefs).symbol
        pressureUnit = LocationHelper.readPrecipUnit(prefs).symbol
        distanceUnit = LocationHelper.readPressUnit(prefs).symbol
        noDataText = getTextRes(SharedR.string.n_a)
        // Records in analytics that the user opened this screen.
        FirebaseAnalytics.getInstance(this).setUserProperty("hourly_visited", "true")
        WidgetUpdater.setWidgets(applicationContext)
        // The layout must be set before any findViewById call below.
        setContentView(R.layout.activity_hourly)
        toolbar = findViewById(R.id.toolbar)
        markerView = ChartMarkerView(this, themeDelegate.colors)
        bannerAd = findViewById(R.id.hourly_ad_view)
        coordinator = findViewById(R.id.coordinator)
        chartContainer = findViewById(R.id.chart_container)
        chart = findViewById(R.id.chart)
        cardView = findViewById(R.id.cardview)
        primaryPanel = findViewById(R.id.panel_primary)
        secondaryPanel = findViewById(R.id.panel_secondary)
        titleView = findViewById(R.id.title)
        iconView = findViewById(R.id.icon)
        valueView = findViewById(R.id.value)
        subtitleView = findViewById(R.id.subtitle)
        secondIconView = findViewById(R.id.icon2)
        sideTitleView = findViewById(R.id.title2_)
        sideValueView = findViewById(R.id.value_)
        precipTitleView = findViewById(R.id.title2)
        unitView = findViewById(R.id.title_unit)
        precipIconView = findViewById(R.id.precip_icon)
        humidityIconView = findViewById(R.id.humidity_icon)
        windIconView = findViewById(R.id.wind_icon)
        precipProbView = findViewById(2131362153)
        precipIntensityView = findViewById(R.id.precip_value)
        humidityView = findViewById(R.id.value2)
        bottomNav = findViewById(R.id.bottom_navigation)
        val intent = intent
        // Screens opened from a notification send a click event.
        if (intent.getBooleanExtra("pl.bralavia.funnyweather.extra.notif", false)) {
            AnalyticsLogger.sendEvent(null, "notification_click_" + "hourly")
        }
        // A caller-supplied hour of 0 or more is highlighted on the first redraw.
        selectedHour = intent.getIntExtra("pl.bralavia.funnyweather.extra.lhourselected", -1)
        if (selectedHour >= 0) {
            highlightPending = true
        }
        val tabSelected = intent.getIntExtra("pl.bralavia.funnyweather.extra.ltabselected", 0)
        // Only tabs 0 to 4 are accepted. Anything else leaves currentTab at 0, so menuIdForTab
        // never receives an unknown tab from the intent.
        if (tabSelected == 0 || tabSelected == 1 || tabSelected == 2 || tabSelected == 3 || tabSelected == 4) {
            currentTab = tabSelected
        }
        // Startup guard: it throws if ImmutableLFWeatherHourly is a ParcelableEnum, because such a
        // type must not be read through the Parcelable list calls below.
        if (ParcelableEnum::class.java.isAssignableFrom(ImmutableLFWeatherHourly::class.java)) {
            throw IllegalArgumentException(
                "*Parcelable* methods shouldn't be used with ParcelableEnum anymore. " + ImmutableLFWeatherHourly::class.java
            )
        }
        // On Android 14 and later the list is read through the typed IntentCompat call. Older
        // versions use getParcelableArrayListExtra with the same key that createIntent writes.
        hourlies = if (isAndroid14OrLater()) {
            IntentCompat.getParcelableArrayListExtra(
                intent, "pl.bralavia.funnyweather.extra.lweatherdata_hourlies", ImmutableLFWeatherHourly::class.java
            )
        } else {
            intent.getParcelableArrayListExtra<ImmutableLFWeatherHourly>(
                "pl.bralavia.funnyweather.extra.lweatherdata_hourlies"
            )
        }
        // With a list, the chart is drawn at once.
        if (hourlies != null) {
            noWeatherData = false
            refreshChart()
        } else {
            // Without a list, the card shows n/a values. Unless an update is already running, it
            // requests one for the location in the intent, and it posts HourlyTask(this, 1) after
            // 128 ms. The result comes back through onWeatherUpdate once the receiver below is
            // registered.
            Logger2.warn("HourlyActivity", "onCreate: no weather")
            noWeatherData = true
            if (!SyncReceiver.get(this).isUpdating()) {
                val trigger = LocationInfo.HOURLY_ACTIVITY
                val forLocation = intent.getIntExtra("pl.bralavia.funnyweather.extra.forLocation", 0)
                val target = Location2.fromOrdinal(forLocation)
                TimeZones.requestUpdate(this, trigger, target)
            }
            mainHandler.postDelayed(HourlyTask(this, 1), 128L)
        }
        // After a recreation, the list comes from saved state only when the intent had none. Tab
        // and hour are taken only when the saved value is not -1. These override the intent's
        // values, and the refreshChart call in onStart redraws with them.
        if (savedInstanceState != null) {
            if (hourlies == null) {
                hourlies = getParcelableArrayListCompat(
                    savedInstanceState,
                    "pl.bralavia.funnyweather.extra.hourlyForecasts",
                    ImmutableLFWeatherHourly::class.java
                )
            }
            if (savedInstanceState.getInt("pl.bralavia.funnyweather.extra.currentTabSelected", -1) != -1) {
                currentTab = savedInstanceState.getInt("pl.bralavia.funnyweather.extra.currentTabSelected", -1)
            }
            if (savedInstanceState.getInt("pl.bralavia.funnyweather.extra.currentHourSelected", -1) != -1) {
                selectedHour = savedInstanceState.getInt("pl.bralavia.funnyweather.extra.currentHourSelected", -1)
            }
            // Restored into the existing lists in place, so mainDataSet and lineData keep wrapping
            // them.
            val list = getParcelableArrayListCompat(savedInstanceState, "pl.bralavia.funnyweather.extra.entries", Entry::class.java)
            if (list != null) {
                entries.clear()
                entries.addAll(list)
            }
            if (savedInstanceState.getStringArrayList("pl.bralavia.funnyweather.extra.xLabels") != null) {
                xLabels.clear()
                xLabels.addAll(savedInstanceState.getStringArrayList("pl.bralavia.funnyweather.extra.xLabels")!!)
            }
            remoteTime = savedInstanceState.getBoolean("pl.bralavia.funnyweather.extra.mRemoteTime", false)
        }
        (SyncReceiver.get(this).also {
            locationProvider = it
        }).addReceiver(this)
        // HourlyCallbacks(this, 5) handles tab selection in the bottom navigation.
        bottomNav.setOnItemSelectedListener(HourlyCallbacks(this, 5))
        chart.setOnChartValueSelectedListener(this)
        // The chart cannot be dragged or zoomed and keeps a minimum offset of 24 around the plot.
        chart.setDragEnabled(false)
        chart.description = null
        chart.setScaleEnabled(false)
        chart.setMinOffset(24.0f)
        // Marks the current tab in the navigation. menuIdForTab throws for any tab outside 0..4.
        bottomNav.selectedItemId = menuIdForTab(currentTab)
        chartContainer.visibility = View.VISIBLE
        // Back presses go through BackPressCallback with afterTransition set.
        onBackPressedDispatcher.addCallback(BackPressCallback(this, afterTransition = true))
    }

    /** An hour touched on the chart becomes the selected one, and the card shows it. */
    override fun onValueSelected(e: Entry, dataSetIndex: Int) {
        selectedHour = e.xIndex
        setCurrentTabContent()
    }

    /**
     * Refills only the card for the current tab, without rebuilding the chart. An unknown tab
     * changes nothing.
     */
    fun setCurrentTabContent() {
        when (currentTab) {
            0 -> showTemperature()
            1 -> showCloudCover()
            2 -> showWind()
            3 -> showPrecipitation()
            4 -> showPressure()
        }
    }

    /**
     * Card for the temperature tab, on the primary panel. Without an hour it shows the
     * thermometer, n/a and one of two no-data texts chosen at random. With an hour it shows the
     * formatted temperature and its phrase.
     */
    fun showTemperature() {
        val weather = if (!hasWeatherData()) null else weatherAt(getSelectedIndex())
        if (weather == null) {
            selectedIconId = 0
            primaryPanel.visibility = View.VISIBLE
            secondaryPanel.visibility = View.GONE
            titleView.text = getTextRes(SharedR.string.temperature)
            iconView.setImageResource(R.drawable.wic_thermometer)
            valueView.text = noDataText
            subtitleView.text = getTextRes(if (Random.nextInt(2) == 0) SharedR.string.temperature_no_data else SharedR.string.temperature_2_no_data)
        } else {
            selectedIconId = weather.tempTextId
            primaryPanel.visibility = View.VISIBLE
            secondaryPanel.visibility = View.GONE
            titleView.text = getTextRes(SharedR.string.temperature)
            // The icon uses the apparent temperature when the hour marks it as the main value,
            // otherwise the actual one. NaN keeps the thermometer. Otherwise TemperatureBand picks
            // a band using the user's temperature preference and threshold setting, and the band
            // supplies the icon.
            val temp = if (weather.isApparentTempAsMain) weather.raw.apparentTemperature else weather.raw.temp
            iconView.setImageResource(
                if (temp.isNaN()) R.drawable.wic_thermometer
                else TemperatureBand.findCategory(temp, IntPreference.TEMP_PREF.get(), BooleanPreference.VARIABLE_TEMP_THRESHOLDS.get()).iconRes
            )
            valueView.text = weather.tempFormatted
            subtitleView.text = weather.tempFunny
        }
    }

    /**
     * Card for the wind tab, on the primary panel. Without an hour it shows the windmill icon, n/a
     * and the no-data phrase.
     */
    fun showWind() {
        val weather = if (!hasWeatherData()) null else weatherAt(getSelectedIndex())
        if (weather == null) {
            selectedIconId = 0
            primaryPanel.visibility = View.VISIBLE
            secondaryPanel.visibility = View.GONE
            titleView.text = getTextRes(SharedR.string.wind)
            iconView.setImageResource(R.drawable.wic_windmill4)
            valueView.text = noDataText
            subtitleView.text = getTextRes(SharedR.string.winds_no_data)
        } else {
            selectedIconId = weather.windTextId
            primaryPanel.visibility = View.VISIBLE
            secondaryPanel.visibility = View.GONE
            titleView.text = getTextRes(SharedR.string.wind)
            // Wind is converted with AppSettings.BFRT and truncated, so 2.7 becomes 2. Then
            // 1 or less shows anemometer2, up to 3 shows anemometer3, 10 or more shows the tornado
            // icon, and 4 to 9 the windmill.
            val wind = AppSettings.BFRT.convert(weather.raw.wind).toInt()
            iconView.setImageResource(if (wind <= 1) R.drawable.wic_anemometer2 else if (wind <= 3) R.drawable.wic_anemometer3 else if (wind >= 10) R.drawable.wic_tornado else R.drawable.wic_windmill4)
            valueView.text = weather.windFormatted
            subtitleView.text = weather.windFunny
        }
    }

    /**
     * Card for the cloud tab. The title and panels are set in every case. With an hour it shows
     * the hour's icon, cloud text and condition phrase. Without one it shows a cloudy icon, n/a
     * and a random city name from PhraseUtils.
     */
    fun showCloudCover() {
        titleView.text = getCleanString(SharedR.string.cloud_cover)
        primaryPanel.visibility = View.VISIBLE
        secondaryPanel.visibility = View.GONE
        val weather = if (!hasWeatherData()) null else weatherAt(getSelectedIndex())
        if (weather != null) {
            selectedIconId = weather.condTextId
            iconView.setImageResource(weather.icon)
            valueView.text = weather.cloudsFormatted
            subtitleView.text = weather.condFunny
        } else {
            selectedIconId = 0
            iconView.setImageResource(R.drawable.wic_cloudy)
            valueView.text = noDataText
            subtitleView.text = PhraseUtils.randomCityName(this)
        }
    }

    /**
     * Card for the precipitation tab, on the secondary panel with probability, intensity and
     * humidity. It falls through to n/a fields when there is no list or the selected hour is null.
     */
    fun showPrecipitation() {
        if (hasWeatherData()) {
            val weather = weatherAt(getSelectedIndex())
            // A missing hour gives NaN, so the raindrop icon shows. Under 0.5 gives gray rain and
            // 0.5 or more black rain; for example, 0.3 is gray. With no data at all the icon is
            // left as it was.
            val prec = weather?.raw?.precipProbability ?: Double.NaN
            precipIconView.setImageResource(if (prec.isNaN()) R.drawable.wic_raindrop else if (prec < 0.5) R.drawable.wic_rain_gray else R.drawable.wic_rain_black)
            if (weather != null) {
                selectedIconId = 0
                primaryPanel.visibility = View.GONE
                secondaryPanel.visibility = View.VISIBLE
                precipProbView.text = weather.precipProbability
                precipIntensityView.text = weather.precipIntensity
                humidityView.text = weather.humidityFormatted
                // Snow hours swap the intensity row for the snow cover title and the snow amount.
                if (weather.hasSnow) {
                    precipTitleView.text = getTextRes(SharedR.string.snow_cover)
                    precipIntensityView.text = weather.snowFormatted
                } else {
                    precipTitleView.text = getTextRes(SharedR.string.precip_intensity)
                    precipIntensityView.text = weather.precipIntensity
                }
                // Returning here skips the n/a fallback below.
                return
            }
        }
        selectedIconId = 0
        primaryPanel.visibility = View.GONE
        secondaryPanel.visibility = View.VISIBLE
        precipProbView.text = noDataText
        precipIntensityView.text = noDataText
        humidityView.text = noDataText
    }

    /**
     * Card for the pressure tab. The subtitle is empty in both cases.
     */
    fun showPressure() {
        val weather = if (!hasWeatherData()) null else weatherAt(getSelectedIndex())
        if (weather == null) {
            selectedIconId = 0
            primaryPanel.visibility = View.VISIBLE
            secondaryPanel.visibility = View.GONE
            titleView.text = getCleanString(SharedR.string.atmospheric_pressure)
            iconView.setImageResource(R.drawable.wic_barometerhigh)
            valueView.text = noDataText
            subtitleView.text = null
        } else {
            selectedIconId = 0
            primaryPanel.visibility = View.VISIBLE
            secondaryPanel.visibility = View.GONE
            titleView.text = getCleanString(SharedR.string.atmospheric_pressure)
            val press = weather.raw.pressure
            // Icon from the raw pressure: NaN gives cloudy, below 990 barometerlow, below 1000
            // barometer, up to and including 1015 barometermoon, and above that barometerhigh.
            // Example: 1008 gives barometermoon and 1016 gives barometerhigh.
            iconView.setImageResource(if (press.isNaN()) R.drawable.wic_cloudy else if (press < 990.0) R.drawable.wic_barometerlow else if (press < 1000.0) R.drawable.wic_barometer else if (press <= 1015.0) R.drawable.wic_barometermoon else R.drawable.wic_barometerhigh)
            valueView.text = weather.pressureFormatted
            subtitleView.text = null
        }
    }

    override fun populateMenu(menu: Menu) {
        menuInflater.inflate(R.menu.menu_hourly, menu)
    }

    fun isRootActivity(): Boolean = false

    /**
     * Sets the action bar title to the selected hour's city and the subtitle to its time. When the
     * forecast has a time zone, remoteTime chooses the remote or local timestamp and the mode is
     * named in brackets. Nothing changes when the selected hour is missing.
     */
    fun updateActionBar() {
        if (hourlies != null && !hourlies!!.isEmpty()) {
            val index = getSelectedIndex()
            val weather = if (index < 0) null else weatherAt(index)
            if (weather == null) return
            val actionBar = supportActionBar
            if (actionBar != null) {
                actionBar.title = weather.city
                val sb = StringBuilder()
                if (!(weather.raw.timeZone != null)) {
                    sb.append(weather.timestamp)
                } else {
                    sb.append(if (remoteTime) weather.timestampRemote else weather.timestamp)
                    sb.append(" (")
                    sb.append(if (remoteTime) formatString(SharedR.string.time_mode_remote, weather.city) else getTextRes(SharedR.string.time_mode_local))
                    sb.append(')')
                }
                actionBar.subtitle = sb.toString()
                chart.invalidate()
            }
        }
    }

    /**
     * Applies the theme's chart text color to the value text of every data set in data, then
     * attaches data to the chart. The caller invalidates.
     */
    fun setChartData(data: LineData) {
        data.setValueTextColor(themeDelegate.colors.chartText)
        chart.data = data
    }

    /**
     * Keeps the time mode item in step with the data once the menu wrapper exists.
     */
    override fun onMenuWrapped(menu: MenuHolder?) {
        if (menu != null) updateMenuItems(menu)
    }

    /**
     * Keeps snackbars just above the bottom navigation. The bottom margin is the navigation's
     * height plus a negative offset in dp: -4 when a system navigation bar exists, -2 otherwise.
     */
    override fun onSnackbarLayout(params: ViewGroup.MarginLayoutParams, snackbarShown: View) {
        val offset = if (AppUtils.hasNavigationBar(this)) -4 else -2
        params.setMargins(params.leftMargin, params.topMargin, params.rightMargin, bottomNav.height + AppUtils.dpToPx(this, offset))
    }

    /**
     * Releases speech, unregisters from sync results and dismisses the dialog before the base
     * class tears down.
     */
    override fun onDestroy() {
        if (shareHelper != null) {
            shareHelper!!.shutdown()
        }
        if (locationProvider != null) {
            locationProvider!!.removeReceiver(this)
        }
        if (pendingTask != null) {
            pendingTask!!.dismiss()
        }
        super.onDestroy()
    }

    /**
     * Handles the listen, time mode and chart reset items. Any other item goes to the base class.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == R.id.listen_to_forecast) {
            if (shareHelper == null) shareHelper = TtsHelper(this)
            // Speaking needs the views bound in initContent; before that it returns false.
            if (::titleView.isInitialized) {
                var speech: String? = null
                val typeStat = currentTab
                // Tabs 0 and 1 speak the title, value and subtitle. Each of the first two is
                // followed by ". " and is skipped when empty. Example: title "Temperature", empty
                // value and subtitle "Warm" give "Temperature. Warm".
                if (typeStat == 0 || typeStat == 1) {
                    val primaryText = titleView.text.toString()
                    val secondaryText = valueView.text.toString()
                    val tertiaryText = subtitleView.text.toString()
                    val helper = shareHelper!!
                    val speechBuilder = StringBuilder(64)
                    if (!TextUtils.isEmpty(primaryText)) {
                        speechBuilder.append(primaryText)
                        speechBuilder.append(". ")
                    }
                    if (!TextUtils.isEmpty(secondaryText)) {
                        speechBuilder.append(secondaryText)
                        speechBuilder.append(". ")
                    }
                    speechBuilder.append(tertiaryText)
                    helper.speakOrQueue(speechBuilder.toString())
                } else if (typeStat == 2) {
                    val primaryText = titleView.text.toString()
                    val secondaryText = valueView.text.toString()
                    val tertiaryText = subtitleView.text.toString()
                    val helper = shareHelper!!
                    val speechBuilder = StringBuilder(64)
                    if (!TextUtils.isEmpty(primaryText)) {
                        speechBuilder.append(primaryText)
                        speechBuilder.append(". ")
                    }
                    if (!TextUtils.isEmpty(secondaryText)) {
                        speechBuilder.append(secondaryText)
                        speechBuilder.append(". ")
                    }
                    speechBuilder.append(tertiaryText)
                    helper.speakOrQueue(speechBuilder.toString())
                } else if (typeStat == 3) {
                    // The precipitation tab reads the selected hour itself rather than the card
                    // views, and returns false when there is no hour.
                    if (hourlies == null) return false
                    val index = getSelectedIndex()
                    val weather = if (index < 0) null else weatherAt(index)
                    if (weather == null) return false
                    val titleValue = getTextRes(SharedR.string.precipitation)
                    val probLabel = getTextRes(SharedR.string.precip_probability)
                    val prob = weather.precipProbability
                    val intensityLabel = getTextRes(SharedR.string.precip_intensity)
                    val intensity = weather.precipIntensity
                    val humLabel = getTextRes(SharedR.string.humidity)
                    val hum = weather.humidityFormatted
                    shareHelper!!.speakOrQueue("$titleValue. $probLabel. $prob. $intensityLabel. $intensity. $humLabel. $hum")
                    speech = "PRECIP"
                } else if (typeStat == 4) {
                    val primaryText = titleView.text.toString()
                    val secondaryText = valueView.text.toString()
                    shareHelper!!.speakOrQueue("$primaryText. $secondaryText")
                }
                // Analytics label: "PRECIP" for the precipitation tab, "CUSTOM" when
                // PhraseIds.isNegative accepts selectedIconId, otherwise the icon's resource
                // entry name.
                return finishShare(speech ?: if (PhraseIds.isNegative(selectedIconId)) "CUSTOM" else resourceLabel(), true)
            }
            return false
        }
        // Switches between local and forecast time, then redraws the labels and subtitle.
        if (id == R.id.switch_time_mode) {
            remoteTime = !remoteTime
            refreshChart()
            return true
        }
        // Hides the up arrow and the title, then posts ActionRunnable(1, ...) with the action bar
        // to run afterwards.
        if (id == R.id.reset_chart_view) {
            val actionBar = supportActionBar
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(false)
                actionBar.setDisplayShowTitleEnabled(false)
            }
            mainHandler.post(ActionRunnable(1, this, actionBar))
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Resource entry name of selectedIconId, used as the analytics label. An id with no resource,
     * such as 0, throws NotFoundException, which is reported and gives INVALID.
     */
    fun resourceLabel(): String {
        return try {
            applicationContext.resources.getResourceEntryName(selectedIconId)
        } catch (ex: Resources.NotFoundException) {
            ErrorReporter.report(LogLevel.FRAMEWORK_ERROR, "HourlyActivity", "speak: ", ex)
            "INVALID"
        }
    }

    /**
     * Logs the speech event with its label and returns result, so callers can return this call
     * directly.
     */
    fun finishShare(label: String, result: Boolean): Boolean {
        AnalyticsLogger.instance.logTts("HourlyActivity", label, false)
        return result
    }

    /**
     * Saves the list, hour, tab, shared entries, labels and time mode under the keys that
     * initContent reads back.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        @Suppress("UNCHECKED_CAST")
        outState.putParcelableArrayList("pl.bralavia.funnyweather.extra.hourlyForecasts", hourlies as ArrayList<Parcelable>?)
        outState.putInt("pl.bralavia.funnyweather.extra.currentHourSelected", selectedHour)
        outState.putInt("pl.bralavia.funnyweather.extra.currentTabSelected", currentTab)
        outState.putParcelableArrayList("pl.bralavia.funnyweather.extra.entries", entries)
        outState.putStringArrayList("pl.bralavia.funnyweather.extra.xLabels", xLabels)
        outState.putBoolean("pl.bralavia.funnyweather.extra.mRemoteTime", remoteTime)
        super.onSaveInstanceState(outState)
    }

    /**
     * Each start first checks the intro flag and the legal gate, and leaves for IntroActivity when
     * either applies. Otherwise it posts HourlyTask(this, 0) after 512 ms, reselects a tab other
     * than 0 in the navigation, and redraws.
     */
    override fun onStart() {
        super.onStart()
        val prefs = prefs
        if (prefs.getBoolean("startIntro", false) || WeatherUiUtils.needsLegalAcceptance(prefs)) {
            startActivity(Intent(this, IntroActivity::class.java))
            finish()
        } else {
            mainHandler.postDelayed(HourlyTask(this, 0), 512L)
            if (currentTab != 0) {
                bottomNav.selectedItemId = menuIdForTab(currentTab)
            }
            refreshChart()
        }
    }


    companion object {
        /**
         * Blank formatter for the right axis on the temperature, wind and pressure tabs.
         */
        @JvmField
        val valueFormatter = ChartValueFormatter.BLANK

        /**
         * Maps a tab index to its bottom navigation item id. Any value outside 0..4 throws
         * UnreachableStatementError.
         */
        @JvmStatic
        fun menuIdForTab(tab: Int): Int = when (tab) {
            0 -> R.id.hourly_temp
            1 -> R.id.hourly_cloud_cover
            2 -> R.id.hourly_wind
            3 -> R.id.hourly_precipitation
            4 -> R.id.hourly_pressure
            else -> throw UnreachableStatementError(tab)
        }

        /**
         * Builds the intent for this screen with the hour to highlight, the notification flag, the
         * tab, the location ordinal and, when non-empty, the hourly list. A null or empty list is
         * left out, so the screen starts without data and requests a sync.
         */
        @JvmStatic
        fun createIntent(context: Context, hourly: List<LFWeatherHourly>?, index: Int, isNotification: Boolean, tab: Int, location: Location2): Intent {
            val intent = Intent(context, HourlyActivity::class.java)
            intent.putExtra("pl.bralavia.funnyweather.extra.lhourselected", index)
            intent.putExtra("pl.bralavia.funnyweather.extra.notif", isNotification)
            intent.putExtra("pl.bralavia.funnyweather.extra.ltabselected", tab)
            intent.putExtra("pl.bralavia.funnyweather.extra.forLocation", location.ordinal)
            if (hourly != null && !hourly.isEmpty()) {
                // Copied into an ArrayList, the type that putParcelableArrayListExtra requires.
                intent.putParcelableArrayListExtra("pl.bralavia.funnyweather.extra.lweatherdata_hourlies", ArrayList(hourly))
            }
            return intent
        }
    }
}
