/*
 * Turns one widget-weather snapshot into RemoteViews for the home-screen widget. Boolean and
 * integer preferences decide which rows and icons show and how many day cells are visible. An
 * additional parameter is taken from the stored preference or picked from the current weather's
 * priorities. Current conditions and four day cells are then filled, and each present day gets a
 * click that opens a back stack. applyThemeColors runs last and adds the background click, colors,
 * gravity, text sizes and opacity. WidgetRefresher makes one builder per widget id, calls
 * buildWidgetViews, and hands the result to widgetManager.updateAppWidget.
 */
package widget

import android.app.PendingIntent
import android.app.PendingIntent.FLAG_IMMUTABLE
import android.app.PendingIntent.FLAG_UPDATE_CURRENT
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import android.util.TypedValue
import android.view.View.GONE
import android.view.View.VISIBLE
import android.widget.RemoteViews
import androidx.core.app.TaskStackBuilder
import androidx.preference.PreferenceManager
import java.util.EnumMap
import additional.AdditionalParam
import additional.ParamPriority
import app.log.Logger2
import app.prefs.BooleanPreference as BoolPref
import app.prefs.IntPreference as IntPref
import app.theme.ThemeManager
import app.timestamps.TimestampIntents as DayDetailsIntents
import grouping.GroupedLists
import logging.ErrorKind
import pl.bralavia.funnyweather.b.UnreachableStatementError
import pl.bralavia.funnyweather.getLocalizedString
import pl.bralavia.funnyweather.lfweather.ImmutableLFWeatherCurrent
import pl.bralavia.funnyweather.lfweather.LFWeatherDaily
import pl.bralavia.funnyweather.shared.R
import pl.bralavia.funnyweather.support.LFWidgetWeather as WidgetData
import pl.bralavia.funnyweather.support.MainActivity
import pl.bralavia.funnyweather.weatherdata.ImmutableWeatherRaw
import reporting.ErrorReporter as ErrorLog
import util.WidgetColors

/**
 * Builds the home-screen widget's views from the widget weather and the widget preferences; the
 * preferences and widget manager are fetched once at construction.
 */
class WidgetViewBuilder(private val context: Context) {

    /**
     * Only the preferences object is kept; every value is read from it on each build call, so a
     * changed setting shows at the next build.
     */
    private val prefs: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)

    /** Callers pass the views built here to it. */
    val widgetManager: AppWidgetManager = AppWidgetManager.getInstance(context)

    /**
     * Works in fixed steps: visibilities, additional-parameter choice, current-condition text, day
     * cells, then theme. The layout is inflated fresh on every call, so any view not touched here
     * keeps the layout's default.
     */
    fun buildWidgetViews(data: WidgetData): RemoteViews {
        val daily: List<LFWeatherDaily> = data.dailies
        val current: ImmutableLFWeatherCurrent = data.current

        val remoteViews = RemoteViews(context.packageName, R.layout.the_widget)

        // Each flag is also true whenever its parent element is hidden. For example, first row on,
        // additional column on and additional icon off gives noAlt false and noAltIcon true, so
        // WiNdToRtOp shows and first_row_elem5 is hidden. With the first row off, all six flags
        // are true whatever their own preferences say.
        val noFirstRow = !BoolPref.WIDGET_ELEMENT_FIRST_NUMERIC_ROW.get(prefs)
        val noMinMax   = noFirstRow || !BoolPref.WIDGET_ELEMENT_TEMP_MINMAX_COLUMN.get(prefs)
        val noAlt      = noFirstRow || !BoolPref.WIDGET_ELEMENT_ADDITIONAL_COLUMN.get(prefs)
        val noAltIcon  = noAlt || !BoolPref.WIDGET_ELEMENT_ADDITIONAL_ICON.get(prefs)
        val noMinMaxIcon = noMinMax || !BoolPref.WIDGET_ELEMENT_MINMAX_ICON.get(prefs)
        val noSolar    = noFirstRow || !BoolPref.WIDGET_ELEMENT_SOLAR.get(prefs)

        // The first row's holder, the condition icon and the main temperature share the first-row
        // flag.
        remoteViews.setViewVisibility(R.id.ness, if (noFirstRow) GONE else VISIBLE)
        remoteViews.setViewVisibility(R.id.widget_present, if (noFirstRow) GONE else VISIBLE)
        remoteViews.setViewVisibility(R.id.first_row_elem1, if (noFirstRow) GONE else VISIBLE)

        remoteViews.setViewVisibility(R.id.WiNdToRtOp     , if (noAlt      ) GONE else VISIBLE)
        remoteViews.setViewVisibility(R.id.min_temp_icon  , if (noMinMaxIcon) GONE else VISIBLE)
        remoteViews.setViewVisibility(R.id.max_temp_icon  , if (noMinMaxIcon) GONE else VISIBLE)
        remoteViews.setViewVisibility(R.id.first_row_elem2, if (noMinMax     ) GONE else VISIBLE)
        remoteViews.setViewVisibility(R.id.first_row_elem4, if (noMinMax     ) GONE else VISIBLE)
        remoteViews.setViewVisibility(R.id.first_row_elem5, if (noAltIcon  ) GONE else VISIBLE)
        remoteViews.setViewVisibility(R.id.sunrise_icon   , if (noSolar    ) GONE else VISIBLE)
        remoteViews.setViewVisibility(R.id.sunset_icon    , if (noSolar    ) GONE else VISIBLE)
        remoteViews.setViewVisibility(R.id.sunrise        , if (noSolar    ) GONE else VISIBLE)
        remoteViews.setViewVisibility(R.id.sunset         , if (noSolar    ) GONE else VISIBLE)


        remoteViews.setViewVisibility(R.id.niformation,
            if (!BoolPref.WIDGET_ELEMENT_SECOND_CONDFUNNY_ROW.get(prefs)) GONE else VISIBLE)
        remoteViews.setViewVisibility(R.id.tephormation,
            if (!BoolPref.WIDGET_ELEMENT_THIRD_TEMPFUNNY_ROW.get(prefs)) GONE else VISIBLE)
        val windRowVisibility = if (!BoolPref.WIDGET_ELEMENT_WINDFUNNY_ROW.get(prefs)) GONE else VISIBLE
        remoteViews.setViewVisibility(R.id.WINFORMATION, windRowVisibility)
        remoteViews.setViewVisibility(R.id.WINFORMATION, windRowVisibility)

        // A switched-off daily row counts as zero days, whatever WIDGET_DAY_COUNT holds.
        val dayCount = if (!BoolPref.WIDGET_ELEMENT_FOURTH_DAILY_ROW.get(prefs)) 0
                       else IntPref.WIDGET_DAY_COUNT.get(prefs)

        // Shows the daily row holder and the first dayCount day cells.
        if (dayCount in 0..4) {
            // For example, dayCount 2 shows ndlay and the first two subholders and hides the third
            // and fourth; dayCount 0 hides the whole holder.
            remoteViews.setViewVisibility(R.id.ndlay, if (dayCount == 0) GONE else VISIBLE)
            remoteViews.setViewVisibility(R.id.by_first_day_subholder, if (dayCount >= 1) VISIBLE else GONE)
            remoteViews.setViewVisibility(R.id.by_second_day_subholder, if (dayCount >= 2) VISIBLE else GONE)
            remoteViews.setViewVisibility(R.id.by_third_day_subholder, if (dayCount >= 3) VISIBLE else GONE)
            remoteViews.setViewVisibility(
                R.id.by_fourth_day_subholder,
                if (dayCount == 4) VISIBLE else GONE
            )
        } else {
            // A count outside 0..4 is only soft-asserted, so the daily holder and its cells keep
            // the layout's own visibility.
            Logger2.softAssert(false, UnreachableStatementError(dayCount))
        }

        val weather: ImmutableWeatherRaw? = current.raw
        // A null value or "app_chosen" means no explicit choice. An unknown key is reported and
        // also treated as no choice, leaving altKey null.
        val prefKey = prefs.getString("widget_additional", null)
        var altKey: AdditionalParam? = null
        if (prefKey != null && prefKey != "app_chosen") {
            altKey = AdditionalParam.entries.firstOrNull { it.key == prefKey }
            if (altKey == null) {
                ErrorLog.report(
                    ErrorKind.BROKEN_DATA, "TheWidget",
                    "Additional.getPreferred: unknown key '$prefKey'"
                )
            }
        }

        // Without raw weather there is nothing to rank, so a stored choice is kept as is and a
        // missing one becomes the first entry.
        if (weather == null) {
            if (altKey == null) altKey = AdditionalParam.entries[0]
        } else if (altKey == null ||
            !altKey.isAvailable(weather) && BoolPref.WIDGET_ADDITIONAL_PARAM_ALLOW_FALLBACK.get(prefs)
        ) {
            // The choice runs again when nothing was stored, or when the stored parameter is
            // unavailable and fallback is allowed. An unavailable choice is kept when fallback is
            // off. The mapping uses weather.condition ordinals, so reordering that enum changes which
            // parameter each condition suggests, and an ordinal above 14 throws.
            var chosen: AdditionalParam? = when (weather.condition.ordinal) {
                // Conditions mapped to null get no suggestion; because null?.priorityFor gives
                // null, they always go on to the priority scan below.
                0, 1, 2, 3, 4, 8, 13, 14 -> null
                5, 9, 10, 11, 12 -> AdditionalParam.PRECIP_INTENS
                6 -> AdditionalParam.WIND
                7 -> AdditionalParam.UVI
                else -> throw NoWhenBranchMatchedException()
            }

            // A suggestion is kept only when it is MANDATORY for this weather; otherwise the scan
            // runs and may pick a different parameter.
            if (chosen?.priorityFor(weather) != ParamPriority.MANDATORY) {
                val grouped = GroupedLists<ParamPriority, AdditionalParam>(
                    EnumMap<ParamPriority, MutableList<AdditionalParam>>(ParamPriority::class.java)
                )

                var mandatory: AdditionalParam? = null
                // Entries are scanned in declaration order, and the first MANDATORY one ends the
                // loop. PROHIBITED parameters are never grouped, so they can only be chosen
                // through the final fallback to the first entry.
                for (param in AdditionalParam.entries) {
                    val priority = param.priorityFor(weather)
                    if (priority == ParamPriority.MANDATORY) {
                        mandatory = param
                        break
                    }
                    if (priority != ParamPriority.PROHIBITED) {
                        grouped.listFor(priority).add(param)
                    }
                }

                // Precedence is: the MANDATORY parameter, then the first OPTIONAL, then the first
                // NOT_PREFERRED. The report runs only when no OPTIONAL exists and a crash logger
                // is set. For example, priorities NOT_PREFERRED, PROHIBITED, NOT_PREFERRED choose
                // the first entry and report "fallback" with its key.
                chosen = mandatory
                    ?: (grouped.listFor(ParamPriority.OPTIONAL).firstOrNull()
                        ?: grouped.listFor(ParamPriority.NOT_PREFERRED).firstOrNull()
                        .also {
                            if (Logger2.app.crashLogger != null) ErrorLog.report(
                                ErrorKind.WIDGET_NO_ADDITIONAL_PARAM,
                                "TheWidget",
                                "Additional.chooseFromWeather: no appropriate params; " +
                                        (if (it == null) "no fallback" else "fallback: ${it.key}") +
                                        "; for $weather"
                            )
                        })
            }

            // When the scan finds nothing, the first entry is used, so altKey is non-null on every
            // path that reaches the view filling below.
            altKey = chosen ?: AdditionalParam.entries[0]
        }

        remoteViews.setImageViewResource(R.id.widget_present, current.icon)

        remoteViews.setTextViewText(R.id.first_row_elem1, current.tempFormatted)
        remoteViews.setTextViewText(R.id.first_row_elem2, current.tempMinFormatted)
        remoteViews.setTextViewText(R.id.first_row_elem4, current.tempMaxFormatted)
        remoteViews.setTextViewText(R.id.niformation, current.condFunny)
        remoteViews.setTextViewText(R.id.tephormation, current.tempFunny)
        remoteViews.setTextViewText(R.id.WINFORMATION, current.windFunny)
        remoteViews.setTextViewText(R.id.sunrise, current.sunriseTime)
        remoteViews.setTextViewText(R.id.sunset, current.sunsetTime)
        // The chosen parameter fills its own views from the current conditions.
        altKey!!.fillViews(remoteViews, current, context)

        // All four cells are filled even when dayCount hides some of them, so changing the count
        // needs no other change here.
        for (i in 0..3) {

            val day: LFWeatherDaily? = daily.getOrNull(i)

            val nameId = when (i) {
                0 -> R.id.day_1_name
                1 -> R.id.day_2_name
                2 -> R.id.day_3_name
                3 -> R.id.day_4_name
                else -> {
                    Logger2.softAssert(false, IllegalArgumentException(invalidDayMessage(i)))
                    R.id.day_1_name
                }
            }
            val tempId = when (i) {
                0 -> R.id.day_1_temp
                1 -> R.id.day_2_temp
                2 -> R.id.day_3_temp
                3 -> R.id.day_4_temp
                else -> {
                    Logger2.softAssert(false, IllegalArgumentException(invalidDayMessage(i)))
                    R.id.day_1_temp
                }
            }
            val iconId = when (i) {
                0 -> R.id.day_1_image
                1 -> R.id.day_2_image
                2 -> R.id.day_3_image
                3 -> R.id.day_4_image
                else -> {
                    Logger2.softAssert(false, IllegalArgumentException(invalidDayMessage(i)))
                    R.id.day_1_image
                }
            }

            if (day == null) {
                // A missing day (fewer than four dailies) shows n/a and a placeholder icon and
                // gets no click intent, so its row keeps whatever click handler, if any, the
                // layout gives it.
                remoteViews.setTextViewText(nameId, context.getLocalizedString(R.string.n_a))
                remoteViews.setTextViewText(tempId, context.getLocalizedString(R.string.n_a))
                remoteViews.setImageViewResource(iconId, R.drawable.ic_dashboard)
            } else {

                remoteViews.setTextViewText(nameId, day.dayNameShort)
                remoteViews.setTextViewText(tempId, day.tempRangeText())

                remoteViews.setImageViewResource(iconId, day.icon)

                val rowId = when (i) {
                    0 -> R.id.by_first_day_subholder
                    1 -> R.id.by_second_day_subholder
                    2 -> R.id.by_third_day_subholder
                    3 -> R.id.by_fourth_day_subholder
                    else -> {
                        Logger2.softAssert(false, IllegalArgumentException(invalidDayMessage(i)))
                        R.id.by_first_day_subholder
                    }
                }

                // dayNumber is the 1-based position of the day, i + 1, used in the details intent
                // and the request code.
                val dayNumber = when (i) {
                    0 -> 1
                    1 -> 2
                    2 -> 3
                    3 -> 4
                    else -> {
                        Logger2.softAssert(false, IllegalArgumentException(invalidDayMessage(i)))
                        1
                    }
                }

                // The main activity is placed under the day details, so Back from the details
                // lands on the main screen. The request codes 11655756 to 11655759 keep each
                // cell's PendingIntent distinct, so FLAG_UPDATE_CURRENT refreshes only that cell's
                // day and does not overwrite another's. The `!!` relies on getPendingIntent
                // returning non-null with these flags.
                val pending =
                    TaskStackBuilder.create(context)
                        .addNextIntent(MainActivity.createIntent(context, true))
                        .addNextIntent(DayDetailsIntents.createIntent(context, day, dayNumber))
                        .getPendingIntent(11655755 + dayNumber, FLAG_IMMUTABLE or FLAG_UPDATE_CURRENT)!!

                // The click is set on the whole day subholder, so the name, temperature and icon
                // all open the same day.
                remoteViews.setOnClickPendingIntent(rowId, pending)
            }

        }

        // Runs after the text is set, so the colors and sizes apply to the final content.
        applyThemeColors(remoteViews)

        return remoteViews
    }

    /**
     * Uses request code 11655655, which differs from the day-cell codes. NEW_TASK with CLEAR_TOP
     * makes a tap on the background bring up the main activity in its own task.
     */
    fun applyThemeColors(remoteViews: RemoteViews) {
        remoteViews.setOnClickPendingIntent(
            android.R.id.background, PendingIntent.getActivity(
                context, 11655655, MainActivity.createIntent(context, false)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP), FLAG_UPDATE_CURRENT or FLAG_IMMUTABLE
            )
        )

        // A single theme color is used for both the texts and the icon tints, so the icons always
        // match the text.
        val snp = ThemeManager.getInstance().getSnapshot(context, false)

        val wdgt_txt_clr = snp.textColor
        remoteViews.setTextColor(R.id.first_row_elem1, wdgt_txt_clr)
        remoteViews.setTextColor(R.id.first_row_elem2, wdgt_txt_clr)
        remoteViews.setTextColor(R.id.first_row_elem4, wdgt_txt_clr)
        remoteViews.setTextColor(R.id.WiNdToRtOp, wdgt_txt_clr)
        remoteViews.setTextColor(R.id.niformation, wdgt_txt_clr)
        remoteViews.setTextColor(R.id.tephormation, wdgt_txt_clr)
        remoteViews.setTextColor(R.id.WINFORMATION, wdgt_txt_clr)
        remoteViews.setTextColor(R.id.day_1_name, wdgt_txt_clr)
        remoteViews.setTextColor(R.id.day_2_name, wdgt_txt_clr)
        remoteViews.setTextColor(R.id.day_3_name, wdgt_txt_clr)
        remoteViews.setTextColor(R.id.day_4_name, wdgt_txt_clr)
        remoteViews.setTextColor(R.id.day_1_temp, wdgt_txt_clr)
        remoteViews.setTextColor(R.id.day_2_temp, wdgt_txt_clr)
        remoteViews.setTextColor(R.id.day_3_temp, wdgt_txt_clr)
        remoteViews.setTextColor(R.id.day_4_temp, wdgt_txt_clr)
        remoteViews.setTextColor(R.id.sunrise, wdgt_txt_clr)
        remoteViews.setTextColor(R.id.sunset, wdgt_txt_clr)


        // Gravity is applied only from API 31, where TextView.setGravity can be called through
        // RemoteViews. The two preferences are OR-ed, so each must carry bits for its own axis only.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) with(prefs) {
            (IntPref.WIDGET_VERTICAL_GRAVITY.get(this) or
                    IntPref.WIDGET_HORIZONTAL_GRAVITY.get(this))
                .let { g ->

                    remoteViews.setInt(R.id.niformation, "setGravity", g)
                    remoteViews.setInt(R.id.tephormation, "setGravity", g)
                    remoteViews.setInt(R.id.WINFORMATION, "setGravity", g)

                }
        }

        // setColorFilter tints each icon with the text color. The additional parameter's icon,
        // first_row_elem5, is tinted along with the fixed icons.
        for (id in intArrayOf(
            R.id.widget_present,
            R.id.min_temp_icon,
            R.id.max_temp_icon,
            R.id.first_row_elem5,
            R.id.day_1_image,
            R.id.day_2_image,
            R.id.day_3_image,
            R.id.day_4_image,
            R.id.sunrise_icon,
            R.id.sunset_icon,
        )) remoteViews.setInt(id, "setColorFilter", wdgt_txt_clr)

        // One addend shifts every size equally. For example, an addend of 2 gives the main
        // temperature 28sp, the min/max and additional texts 16sp, and the three descriptive rows
        // 18sp.
        val addend = IntPref.WIDGET_TEXT_SIZE_ADDEND.get(prefs)
        remoteViews.setTextViewTextSize(
            R.id.first_row_elem1,
            TypedValue.COMPLEX_UNIT_SP,
            26f + addend
        )
        remoteViews.setTextViewTextSize(
            R.id.min_temp_text,
            TypedValue.COMPLEX_UNIT_SP,
            14f + addend
        )
        remoteViews.setTextViewTextSize(
            R.id.max_temp_text,
            TypedValue.COMPLEX_UNIT_SP,
            14f + addend
        )
        remoteViews.setTextViewTextSize(
            R.id.WiNdToRtOp,
            TypedValue.COMPLEX_UNIT_SP,
            14f + addend
        )
        remoteViews.setTextViewTextSize(
            R.id.niformation,
            TypedValue.COMPLEX_UNIT_SP,
            16f + addend
        )
        remoteViews.setTextViewTextSize(
            R.id.tephormation,
            TypedValue.COMPLEX_UNIT_SP,
            16f + addend
        )
        remoteViews.setTextViewTextSize(
            R.id.WINFORMATION,
            TypedValue.COMPLEX_UNIT_SP,
            16f + addend
        )

        // The theme background is combined with the WIDGET_OPACITY preference through
        // WidgetColors.withOpacity before being set as the background color.
        remoteViews.setInt(
            android.R.id.background,
            "setBackgroundColor",
            WidgetColors.withOpacity(
                IntPref.WIDGET_OPACITY.get(prefs),
                snp.background
            )
        )

    }

    companion object {
        @JvmStatic
        fun invalidDayMessage(i: Int) = "Invalid day index $i"
    }
}

/** A day cell's temperatures, highest first, e.g. "12°/5°". */
private fun LFWeatherDaily.tempRangeText(): String = "$tempMaxFormatted/$tempMinFormatted"
