package widget

import android.app.ActivityManager
import android.app.KeyguardManager
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.PendingIntent.FLAG_IMMUTABLE
import android.app.PendingIntent.FLAG_UPDATE_CURRENT
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Color
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.SystemClock
import android.text.TextUtils
import android.util.Log
import android.util.TypedValue
import android.view.View.GONE
import android.view.View.VISIBLE
import android.widget.RemoteViews

import androidx.core.app.TaskStackBuilder
import androidx.core.graphics.drawable.IconCompat
import androidx.preference.PreferenceManager

import com.google.android.gms.common.internal.Preconditions
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.Tasks
import com.google.firebase.auth.ActionCodeSettings
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser

import org.json.JSONException

import java.net.MalformedURLException
import java.net.URL
import java.util.EnumMap
import java.util.concurrent.ExecutionException
import java.util.concurrent.ExecutorService
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

import kotlin.reflect.KClass

import D.c_2
import D.d_2
import D.e_2
import D.f_2
import widget.D_2
import widget.L
import T5.D0_2
import T5.o_2
import t0.q_2
import t0.t_2
import t0.v_2
import t0.x_2
import t0.y_2

import additional.AdditionalParam
import additional.ParamPriority
import checks.Assertions
import compat.SdkChecks
import details.DayDetailsIntents
import grouping.GroupedLists
import logging.ErrorLog
import preferences.BoolPref
import preferences.IntPref
import reporting.ErrorKind
import app.theme.ThemeManager
import util.WidgetColors

import pl.bralavia.commons.UnreachableStatementError
import pl.bralavia.funnyweather.AppGlobals
import pl.bralavia.funnyweather.TextResources
import pl.bralavia.funnyweather.lfweather.ImmutableLFWeatherCurrent
import pl.bralavia.funnyweather.lfweather.LFWeatherDaily
import pl.bralavia.funnyweather.shared.R
import pl.bralavia.funnyweather.ui.MainIntents
import pl.bralavia.funnyweather.ui.WidgetData
import pl.bralavia.funnyweather.weatherdata.ImmutableWeatherRaw

/**
 * The meaning of the three untyped slots depends on which constructor built the instance. Each
 * method casts the slots to what its matching constructor stored, so calling a method on an
 * instance built by another constructor fails with ClassCastException.
 */
class WidgetUpdater : Continuation<Any?, Any?> {
    @JvmField
    var first: Any? = null

    @JvmField
    var second: Any? = null

    @JvmField
    var third: Any? = null

    /**
     * Used by deliver; second and third start null and fill in as values arrive.
     */
    constructor(callback: (Any?, Any?) -> Unit) {
        first = callback
    }

    /**
     * Used by awaitValue, currentValue and publishValue: first is the mutex, second holds the
     * pending waiters and third the published value, with null meaning none yet.
     */
    constructor() {
        first = sync.E_2.Ɋ()
        second = HashSet<T5.S_2>(0)
        third = null
    }

    /**
     * Used by then(); second stays null here, so then() builds default ActionCodeSettings.
     */
    constructor(user: FirebaseUser?, email: String?) {
        first = email
        second = null
        third = user
    }

    /**
     * Used by getViewModel, which reads the store, factory and extras from these slots.
     */
    constructor(store: y_2, factory: x_2, extras: app.extras.C_2) {
        first = store
        second = factory
        third = extras
    }

    /**
     * Used by buildWidgetViews and applyThemeColors; the preferences and widget manager are
     * fetched once at construction.
     */
    constructor(context: Context, mode: Int) {
        second = context
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        first = sharedPreferences
        val instance = AppWidgetManager.getInstance(context)
        third = instance
    }

    constructor(url: URL?, payload: z1.N_2?, token: String?) {
        first = url
        second = payload
        third = token
    }

    constructor(mode: Int)

    // Waits under the mutex until a non-null value has been published.
    suspend fun awaitValue(): Any? {
        while (true) {
            val waiter: D0_2
            val mutex = first as sync.D_2
            // Checking third and registering the waiter happen in one locked section, so
            // publishValue cannot store a value between the check and the add and leave this
            // waiter never completed.
            mutex.c(null)
            try {
                val value = third
                if (value != null) {
                    return value
                }
                waiter = o_2.Ɋ()
                (second as HashSet<T5.S_2>).add(waiter)
            } finally {
                mutex.d(null)
            }
            // Suspends outside the lock, because publishValue needs the same lock to complete this
            // waiter and would otherwise never run.
            val result = waiter.x()
            val lock = first as sync.D_2
            lock.c(null)
            try {
                (second as HashSet<T5.S_2>).remove(waiter)
            } finally {
                lock.d(null)
            }
            // A null result loops back to re-check third and register a fresh waiter, since a
            // published null cannot be told apart from nothing published yet.
            if (result != null) {
                return result
            }
        }
    }

    fun buildWidgetViews(data: WidgetData): RemoteViews {
        val context = second as Context
        val daily: List<LFWeatherDaily> = data.dailies
        val current: ImmutableLFWeatherCurrent = data.current

        val remoteViews = RemoteViews(context.packageName, R.layout.the_widget)

        val prefs = first as SharedPreferences

        // Each flag hides an element when its own preference is off or a parent's is. Turning off
        // the first numeric row hides min/max, the additional column and solar times; the min/max
        // icons also need the min/max column, and the additional icon also needs the additional
        // column. With FIRST_NUMERIC_ROW false, all six are true whatever the other preferences
        // say.
        val noFirstRow = !BoolPref.WIDGET_ELEMENT_FIRST_NUMERIC_ROW.get(prefs)
        val noMinMax   = noFirstRow || !BoolPref.WIDGET_ELEMENT_TEMP_MINMAX_COLUMN.get(prefs)
        val noAlt      = noFirstRow || !BoolPref.WIDGET_ELEMENT_ADDITIONAL_COLUMN.get(prefs)
        val noAltIcon  = noAlt || !BoolPref.WIDGET_ELEMENT_ADDITIONAL_ICON.get(prefs)
        val noMinMaxIcon = noMinMax || !BoolPref.WIDGET_ELEMENT_MINMAX_ICON.get(prefs)
        val noSolar    = noFirstRow || !BoolPref.WIDGET_ELEMENT_SOLAR.get(prefs)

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

        // With the daily row turned off, dayCount is 0 regardless of WIDGET_DAY_COUNT.
        val dayCount = if (!BoolPref.WIDGET_ELEMENT_FOURTH_DAILY_ROW.get(prefs)) 0
                       else IntPref.WIDGET_DAY_COUNT.get(prefs)

        // Shows the daily row holder and the first dayCount day cells.
        if (dayCount in 0..4) {
            remoteViews.setViewVisibility(R.id.ndlay, if (dayCount == 0) GONE else VISIBLE)
            remoteViews.setViewVisibility(R.id.by_first_day_subholder, if (dayCount >= 1) VISIBLE else GONE)
            remoteViews.setViewVisibility(R.id.by_second_day_subholder, if (dayCount >= 2) VISIBLE else GONE)
            remoteViews.setViewVisibility(R.id.by_third_day_subholder, if (dayCount >= 3) VISIBLE else GONE)
            remoteViews.setViewVisibility(
                R.id.by_fourth_day_subholder,
                if (dayCount == 4) VISIBLE else GONE
            )
        } else {
            // An out-of-range count only soft-asserts and leaves the day holders as the layout
            // defines them, so the widget still renders.
            Assertions.softAssert(false, UnreachableStatementError(dayCount))
        }

        val weather: ImmutableWeatherRaw? = current.raw
        // A missing key and "app_chosen" both mean choosing from the weather; an unknown key is
        // reported and then treated the same way.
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

        // Without raw weather, a stored choice is kept without checking availability, and the
        // first entry is the fallback.
        if (weather == null) {
            if (altKey == null) altKey = AdditionalParam.entries[0]
        } else if (altKey == null ||
            !altKey.isAvailable(weather) && BoolPref.WIDGET_ADDITIONAL_PARAM_ALLOW_FALLBACK.get(prefs)
        ) {
            // The choice runs again when nothing was stored, or when the stored parameter is
            // unavailable and fallback is allowed. An unavailable choice is kept when fallback is
            // off. The mapping uses weather.type ordinals, so reordering that enum changes which
            // parameter each type suggests, and an ordinal above 14 throws.
            var chosen: AdditionalParam? = when (weather.type.ordinal) {
                0, 1, 2, 3, 4, 8, 13, 14 -> null
                5, 9, 10, 11, 12 -> AdditionalParam.PRECIP_INTENS
                6 -> AdditionalParam.WIND
                7 -> AdditionalParam.UVI
                else -> throw NoWhenBranchMatchedException()
            }

            // The type's suggestion survives only when it is MANDATORY for this weather; otherwise
            // every parameter is scanned.
            if (chosen?.priorityFor(weather) != ParamPriority.MANDATORY) {
                val grouped = GroupedLists<ParamPriority, AdditionalParam>(
                    EnumMap<ParamPriority, MutableList<AdditionalParam>>(ParamPriority::class.java)
                )

                var mandatory: AdditionalParam? = null
                // The first MANDATORY entry in entries order wins and ends the scan, so later
                // entries are never grouped. PROHIBITED entries are never grouped.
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

                // Order of choice is mandatory, then the first OPTIONAL, then the first
                // NOT_PREFERRED. Reaching the NOT_PREFERRED step is reported even when it finds a
                // parameter, but only while a reporter is set.
                chosen = mandatory
                    ?: (grouped.listFor(ParamPriority.OPTIONAL).firstOrNull()
                        ?: grouped.listFor(ParamPriority.NOT_PREFERRED).firstOrNull()
                        .also {
                            if (AppGlobals.state.reporter != null) ErrorLog.report(
                                ErrorKind.WIDGET_NO_ADDITIONAL_PARAM,
                                "TheWidget",
                                "Additional.chooseFromWeather: no appropriate params; " +
                                        (if (it == null) "no fallback" else "fallback: ${it.key}") +
                                        "; for $weather"
                            )
                        })
            }

            // If nothing qualifies, the first entry is used, so altKey is non-null on every path
            // past this point.
            altKey = chosen ?: AdditionalParam.entries[0]
        }

        remoteViews.setImageViewResource(R.id.widget_present, current.iconRes)

        remoteViews.setTextViewText(R.id.first_row_elem1, current.temperatureText)
        remoteViews.setTextViewText(R.id.first_row_elem2, current.minTempText)
        remoteViews.setTextViewText(R.id.first_row_elem4, current.maxTempText)
        remoteViews.setTextViewText(R.id.niformation, current.condFunnyText)
        remoteViews.setTextViewText(R.id.tephormation, current.tempFunnyText)
        remoteViews.setTextViewText(R.id.WINFORMATION, current.windFunnyText)
        remoteViews.setTextViewText(R.id.sunrise, current.sunriseText)
        remoteViews.setTextViewText(R.id.sunset, current.sunsetText)
        altKey!!.fillViews(remoteViews, current, context)

        // All four cells are filled even when dayCount hides some, so showing them later needs no
        // other data.
        for (i in 0..3) {

            val day: LFWeatherDaily? = daily.getOrNull(i)

            val nameId = when (i) {
                0 -> R.id.day_1_name
                1 -> R.id.day_2_name
                2 -> R.id.day_3_name
                3 -> R.id.day_4_name
                else -> {
                    Assertions.softAssert(false, IllegalArgumentException(invalidDayMessage(i)))
                    R.id.day_1_name
                }
            }
            val tempId = when (i) {
                0 -> R.id.day_1_temp
                1 -> R.id.day_2_temp
                2 -> R.id.day_3_temp
                3 -> R.id.day_4_temp
                else -> {
                    Assertions.softAssert(false, IllegalArgumentException(invalidDayMessage(i)))
                    R.id.day_1_temp
                }
            }
            val iconId = when (i) {
                0 -> R.id.day_1_image
                1 -> R.id.day_2_image
                2 -> R.id.day_3_image
                3 -> R.id.day_4_image
                else -> {
                    Assertions.softAssert(false, IllegalArgumentException(invalidDayMessage(i)))
                    R.id.day_1_image
                }
            }

            // A day missing from data.dailies shows n/a with a placeholder icon and gets no click
            // intent.
            if (day == null) {
                remoteViews.setTextViewText(nameId, TextResources.get(context, R.string.n_a))
                remoteViews.setTextViewText(tempId, TextResources.get(context, R.string.n_a))
                remoteViews.setImageViewResource(iconId, R.drawable.ic_dashboard)
            } else {

                remoteViews.setTextViewText(nameId, day.dayName())
                remoteViews.setTextViewText(tempId, day.tempRangeText())

                remoteViews.setImageViewResource(iconId, day.getIcon())

                val rowId = when (i) {
                    0 -> R.id.by_first_day_subholder
                    1 -> R.id.by_second_day_subholder
                    2 -> R.id.by_third_day_subholder
                    3 -> R.id.by_fourth_day_subholder
                    else -> {
                        Assertions.softAssert(false, IllegalArgumentException(invalidDayMessage(i)))
                        R.id.by_first_day_subholder
                    }
                }

                val dayNumber = when (i) {
                    0 -> 1
                    1 -> 2
                    2 -> 3
                    3 -> 4
                    else -> {
                        Assertions.softAssert(false, IllegalArgumentException(invalidDayMessage(i)))
                        1
                    }
                }

                // The main screen sits under the day details in the back stack, so Back from the
                // details returns into the app. Request codes 11655756 to 11655759 keep one
                // PendingIntent per day. With a shared code, FLAG_UPDATE_CURRENT would overwrite
                // the earlier day's extras, and the codes also stay clear of 11655655 used for the
                // background click.
                val pending =
                    TaskStackBuilder.create(context)
                        .addNextIntent(MainIntents.create(context, true))
                        .addNextIntent(DayDetailsIntents.create(context, day, dayNumber))
                        .getPendingIntent(11655755 + dayNumber, FLAG_IMMUTABLE or FLAG_UPDATE_CURRENT)!!

                remoteViews.setOnClickPendingIntent(rowId, pending)
            }

        }

        applyThemeColors(remoteViews)

        return remoteViews
    }

    suspend fun currentValue(): Any? {
        val mutex = first as sync.D_2
        mutex.c(null)
        try {
            return third
        } finally {
            mutex.d(null)
        }
    }

    /**
     * Returns the cached model for key when it is an instance of modelClass; otherwise it creates
     * one, stores it under key and clears the model it replaced.
     */
    fun <T : v_2> getViewModel(modelClass: KClass<T>, key: String): T {
        val store = first as y_2
        val viewModels = store.Ɋ
        val viewModel = viewModels.get(key) as v_2?
        val factory = second as x_2
        if (modelClass.isInstance(viewModel)) {
            if (factory is t_2) {
                val lifecycle = factory.c
                if (lifecycle != null) {
                    q_2.Ɋ(viewModel!!, factory.d!!, lifecycle)
                }
            }
            return viewModel as T
        }
        val extras: app.extras.C_2 = app.extras.D_2(third as app.extras.C_2)
        extras.Ɋ.put(app.coroutine.C_2.a, key)
        // The newest create overload is tried first, and AbstractMethodError falls back to older
        // ones, so factories implementing only an older form still work.
        val newViewModel: T = try {
            factory.create(modelClass, extras)
        } catch (e: AbstractMethodError) {
            try {
                factory.create(modelClass.java, extras)
            } catch (e1: AbstractMethodError) {
                factory.create(modelClass.java)
            }
        }
        // The new model is stored before the replaced one is cleared.
        val previous = viewModels.put(key, newViewModel) as v_2?
        previous?.`clear$lifecycle_viewmodel_release`()
        return newViewModel
    }

    // Shows a notification built from the message data; returns false when the app is in the foreground.
    fun handleNotification(): Boolean {
        if ((third as O4.A_2).d("gcm.n.noui")) {
            return true
        }
        val context = second as Context
        // The foreground check runs only when the keyguard is not restricting input; otherwise the
        // notification is always shown. Only this process's entry is checked: importance 100
        // returns false, and any other value, or no matching entry, goes on to show the
        // notification.
        if (!(context.getSystemService("keyguard") as KeyguardManager).inKeyguardRestrictedInputMode()) {
            val myPid = android.os.Process.myPid()
            val runningAppProcesses =
                (context.getSystemService("activity") as ActivityManager).runningAppProcesses
            if (runningAppProcesses != null) {
                for (info in runningAppProcesses) {
                    if (info.pid == myPid) {
                        if (info.importance == 100) {
                            return false
                        }
                        break
                    }
                }
            }
        }

        // The image download starts before the notification is built, so it runs alongside that
        // work and is awaited near the end. A malformed URL just means no image.
        val imageUrl = (third as O4.A_2).h("gcm.n.image")
        var download: L? = null
        if (!TextUtils.isEmpty(imageUrl)) {
            download = try {
                L(URL(imageUrl))
            } catch (e: MalformedURLException) {
                null
            }
        }
        if (download != null) {
            val executor = first as ExecutorService
            val source = TaskCompletionSource<Any?>()
            download.b = executor.submit(c5.a_2(27, download, source))
            download.c = source.task
        }

        val ctx = second as Context
        val params = third as O4.A_2
        val packageManager = ctx.packageManager
        val packageName = ctx.packageName
        // Missing application info counts as empty metadata, so the lookups below fall back to
        // their defaults.
        val metaData: Bundle = try {
            packageManager.getApplicationInfo(packageName, 128)?.metaData
        } catch (e: PackageManager.NameNotFoundException) {
            e.toString()
            null
        } ?: Bundle.EMPTY

        val requestedChannel = params.h("gcm.n.android_channel_id")
        // On API 26+ with a target of 26+, the channel is chosen in this order: the requested
        // channel if it exists, then the manifest default if it exists, then the fallback channel.
        // The fallback is created when needed, labelled by a string resource or "Misc". Otherwise
        // no channel is passed.
        val channelId: String? = run {
            if (Build.VERSION.SDK_INT >= 26) {
                val targetsOreo = try {
                    ctx.packageManager.getApplicationInfo(ctx.packageName, 0).targetSdkVersion >= 26
                } catch (e: PackageManager.NameNotFoundException) {
                    false
                }
                if (targetsOreo) {
                    val notificationManager = ctx.getSystemService(NotificationManager::class.java)
                    if (!TextUtils.isEmpty(requestedChannel) &&
                        notificationManager.getNotificationChannel(requestedChannel) != null
                    ) {
                        return@run requestedChannel
                    }
                    val defaultChannel =
                        metaData.getString("com.google.firebase.messaging.default_notification_channel_id")
                    if (!TextUtils.isEmpty(defaultChannel) &&
                        notificationManager.getNotificationChannel(defaultChannel) != null
                    ) {
                        return@run defaultChannel
                    }
                    if (com.google.android.material.textfield.F_2.Ɋ(notificationManager) == null) {
                        val labelId = ctx.resources
                            .getIdentifier("fcm_fallback_notification_channel_label", "string", ctx.packageName)
                        notificationManager.createNotificationChannel(
                            com.google.android.material.textfield.F_2.b(
                                if (labelId == 0) "Misc" else ctx.getString(labelId)
                            )
                        )
                    }
                    return@run "fcm_fallback_notification_channel"
                }
            }
            null
        }

        val appPackage = ctx.packageName
        val resources = ctx.resources
        val appPackageManager = ctx.packageManager
        val builder = f_2(ctx, channelId)
        val title = params.g(resources, appPackage, "gcm.n.title")
        if (!TextUtils.isEmpty(title)) {
            builder.d = f_2.a(title)
        }
        val body = params.g(resources, appPackage, "gcm.n.body")
        if (!TextUtils.isEmpty(body)) {
            builder.e = f_2.a(body)
            val textStyle = d_2()
            textStyle.a = f_2.a(body)
            builder.d(textStyle)
        }

        val iconName = params.h("gcm.n.icon")
        // The small icon is chosen in this order: the named drawable, the named mipmap, the
        // manifest default, the app icon, then the system default app icon. Each candidate is
        // checked with D_2.Ɋ before use.
        val smallIcon = run {
            if (!TextUtils.isEmpty(iconName)) {
                var id = resources.getIdentifier(iconName, "drawable", appPackage)
                if (id != 0 && D_2.Ɋ(resources, id)) {
                    return@run id
                }
                id = resources.getIdentifier(iconName, "mipmap", appPackage)
                if (id != 0 && D_2.Ɋ(resources, id)) {
                    return@run id
                }
            }
            var id = metaData.getInt("com.google.firebase.messaging.default_notification_icon", 0)
            if (id == 0 || !D_2.Ɋ(resources, id)) {
                try {
                    id = appPackageManager.getApplicationInfo(appPackage, 0).icon
                } catch (e: PackageManager.NameNotFoundException) {
                    e.toString()
                }
            }
            if (id == 0 || !D_2.Ɋ(resources, id)) {
                id = android.R.drawable.sym_def_app_icon
            }
            id
        }
        builder.s.icon = smallIcon

        // sound2 takes precedence over sound. A raw resource of that name is used; "default" or an
        // unknown name gives RingtoneManager's default URI.
        var sound = params.h("gcm.n.sound2")
        if (TextUtils.isEmpty(sound)) {
            sound = params.h("gcm.n.sound")
        }
        val soundUri: Uri? = if (TextUtils.isEmpty(sound)) {
            null
        } else if ("default" != sound && resources.getIdentifier(sound, "raw", appPackage) != 0) {
            Uri.parse("android.resource://$appPackage/raw/$sound")
        } else {
            RingtoneManager.getDefaultUri(2)
        }
        if (soundUri != null) {
            val notification = builder.s
            notification.sound = soundUri
            notification.audioStreamType = -1
            notification.audioAttributes = e_2.Ɋ(e_2.d(e_2.b(e_2.a(), 4), 5))
        }

        val clickAction = params.h("gcm.n.click_action")
        var intent: Intent?
        if (!TextUtils.isEmpty(clickAction)) {
            intent = Intent(clickAction)
            intent.setPackage(appPackage)
            intent.setFlags(268435456)
        } else {
            var link = params.h("gcm.n.link_android")
            if (TextUtils.isEmpty(link)) {
                link = params.h("gcm.n.link")
            }
            val linkUri: Uri? = if (!TextUtils.isEmpty(link)) Uri.parse(link) else null
            if (linkUri != null) {
                intent = Intent("android.intent.action.VIEW")
                intent.setPackage(appPackage)
                intent.setData(linkUri)
            } else {
                intent = appPackageManager.getLaunchIntentForPackage(appPackage)
            }
        }

        val requestCodes = D_2.Ɋ
        val contentIntent: PendingIntent?
        if (intent == null) {
            contentIntent = null
        } else {
            // Keys under the google.c., gcm.n. and gcm.notification. prefixes are stripped, so
            // only the remaining data reaches the activity. Analytics data is re-added only when
            // google.c.a.e is set.
            intent.addFlags(67108864)
            val data = params.Ɋ
            val extras = Bundle(data)
            for (key in data.keySet()) {
                if (!key.startsWith("google.c.") && !key.startsWith("gcm.n.") && !key.startsWith("gcm.notification.")) {
                    continue
                }
                extras.remove(key)
            }
            intent.putExtras(extras)
            if (params.d("google.c.a.e")) {
                intent.putExtra("gcm.n.analytics_data", params.j())
            }
            // Each PendingIntent takes a fresh request code from the shared counter, so successive
            // notifications do not overwrite each other's intents.
            contentIntent = PendingIntent.getActivity(ctx, requestCodes.incrementAndGet(), intent, 1140850688)
        }
        builder.f = contentIntent

        // The dismiss broadcast exists only when google.c.a.e is set; it is wrapped in a RECEIVE
        // intent restricted to this package.
        val deleteIntent: PendingIntent? = if (!params.d("google.c.a.e")) {
            null
        } else {
            val dismissIntent = Intent("com.google.firebase.messaging.NOTIFICATION_DISMISS").putExtras(params.j())
            PendingIntent.getBroadcast(
                ctx, requestCodes.incrementAndGet(),
                Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(ctx.packageName)
                    .putExtra("wrapped_intent", dismissIntent), 1140850688
            )
        }
        if (deleteIntent != null) {
            builder.s.deleteIntent = deleteIntent
        }

        val colorString = params.h("gcm.n.color")
        // An unparseable color string falls through to the manifest color resource, and a missing
        // resource leaves the builder's color unset.
        val color: Int? = run {
            if (!TextUtils.isEmpty(colorString)) {
                try {
                    return@run Color.parseColor(colorString)
                } catch (e: IllegalArgumentException) {
                }
            }
            val colorRes = metaData.getInt("com.google.firebase.messaging.default_notification_color", 0)
            if (colorRes != 0) {
                try {
                    E.H_2.getColor(ctx, colorRes)
                } catch (e: Resources.NotFoundException) {
                    null
                }
            } else {
                null
            }
        }
        if (color != null) {
            builder.n = color
        }

        builder.b(16, !params.d("gcm.n.sticky"))
        builder.l = params.d("gcm.n.local_only")
        val ticker = params.h("gcm.n.ticker")
        if (ticker != null) {
            builder.s.tickerText = f_2.a(ticker)
        }

        // Out-of-range values are dropped, not clamped: priority must be -2..2, visibility -1..1
        // and count at least 0. A priority of 3 leaves the builder's default.
        var priority: Int? = params.e("gcm.n.notification_priority")
        if (priority == null || priority < -2 || priority > 2) {
            priority = null
        }
        if (priority != null) {
            builder.i = priority
        }
        var visibility: Int? = params.e("gcm.n.visibility")
        if (visibility == null || visibility < -1 || visibility > 1) {
            visibility = null
        }
        if (visibility != null) {
            builder.o = visibility
        }
        var count: Int? = params.e("gcm.n.notification_count")
        if (count == null || count < 0) {
            count = null
        }
        if (count != null) {
            builder.h = count
        }

        val eventTime = params.h("gcm.n.event_time")
        var eventTimeMillis: Long? = null
        // An unparseable event time is ignored, and the notification keeps the builder's time.
        if (!TextUtils.isEmpty(eventTime)) {
            eventTimeMillis = try {
                java.lang.Long.parseLong(eventTime)
            } catch (e: NumberFormatException) {
                O4.A_2.k("gcm.n.event_time")
                null
            }
        }
        if (eventTimeMillis != null) {
            builder.j = true
            builder.s.`when` = eventTimeMillis
        }

        val vibrateArray = params.f("gcm.n.vibrate_timings")
        var vibrate: LongArray? = null
        if (vibrateArray != null) {
            try {
                // At least two timings are required. optLong turns non-numeric entries into 0
                // instead of failing.
                if (vibrateArray.length() <= 1) {
                    throw JSONException("vibrateTimings have invalid length")
                }
                val length = vibrateArray.length()
                val timings = LongArray(length)
                for (i in 0 until length) {
                    timings[i] = vibrateArray.optLong(i)
                }
                vibrate = timings
            } catch (e: JSONException) {
                vibrateArray.toString()
                vibrate = null
            } catch (e: NumberFormatException) {
                vibrateArray.toString()
                vibrate = null
            }
        }
        if (vibrate != null) {
            builder.s.vibrate = vibrate
        }

        val lightArray = params.f("gcm.n.light_settings")
        var lights: IntArray? = null
        if (lightArray != null) {
            val values = IntArray(3)
            try {
                // Exactly three entries are expected: a color string, an on duration and an off
                // duration. An unparseable color, or the value -16777216, discards all three.
                if (lightArray.length() != 3) {
                    throw JSONException("lightSettings don't have all three fields")
                }
                val argb = Color.parseColor(lightArray.optString(0))
                if (argb == -16777216) {
                    throw IllegalArgumentException("Transparent color is invalid")
                }
                values[0] = argb
                values[1] = lightArray.optInt(1)
                values[2] = lightArray.optInt(2)
                lights = values
            } catch (e: JSONException) {
                lightArray.toString()
                lights = null
            } catch (e: IllegalArgumentException) {
                lightArray.toString()
                e.message
                lights = null
            }
        }
        if (lights != null) {
            val argb = lights[0]
            val onMs = lights[1]
            val offMs = lights[2]
            val notification = builder.s
            notification.ledARGB = argb
            notification.ledOnMS = onMs
            notification.ledOffMS = offMs
            // Flag bit 1 is set only when both durations are non-zero, and the other flag bits are
            // kept. On 500 with off 0 clears it.
            notification.flags = (if (onMs != 0 && offMs != 0) 1 else 0) or (1.inv() and notification.flags)
        }

        // The bits come from default_sound, default_vibrate_timings and default_light_settings.
        // The light default forces flag bit 1 on, even if it was cleared above.
        var defaults = if (params.d("gcm.n.default_sound")) 1 else 0
        if (params.d("gcm.n.default_vibrate_timings")) {
            defaults = defaults or 2
        }
        if (params.d("gcm.n.default_light_settings")) {
            defaults = defaults or 4
        }
        val notification = builder.s
        notification.defaults = defaults
        if ((defaults and 4) != 0) {
            notification.flags = notification.flags or 1
        }

        val tagParam = params.h("gcm.n.tag")
        // Without a tag, each notification gets a unique uptime-based tag and they accumulate. A
        // repeated tag with id 0 replaces the earlier notification.
        val tag = if (TextUtils.isEmpty(tagParam)) "FCM-Notification:" + SystemClock.uptimeMillis() else tagParam

        if (download != null) {
            try {
                val task = download.c
                Preconditions.i(task)
                // The wait is at most 5 seconds. A timeout or interrupt closes the download, and a
                // failed download is skipped; in all three cases the notification is shown without
                // the image, and an interrupt restores the thread's interrupt status.
                val bitmap = Tasks.await(task, 5L, TimeUnit.SECONDS) as Bitmap?
                builder.c(bitmap)
                val pictureStyle = c_2()
                val icon: IconCompat?
                if (bitmap == null) {
                    icon = null
                } else {
                    icon = IconCompat(1)
                    icon.a = bitmap
                }
                pictureStyle.a = icon
                pictureStyle.b = null
                pictureStyle.c = true
                builder.d(pictureStyle)
            } catch (e: ExecutionException) {
                java.util.Objects.toString(e.cause)
            } catch (e: InterruptedException) {
                download.close()
                Thread.currentThread().interrupt()
            } catch (e: TimeoutException) {
                download.close()
            }
        }
        Log.isLoggable("FirebaseMessaging", 3)
        ((second as Context).getSystemService("notification") as NotificationManager).notify(tag, 0, builder.Ɋ())
        return true
    }

    // Remembers the latest non-null arguments and invokes the callback once both are known.
    fun deliver(left: Any? = null, right: Any? = null): Boolean {
        // third is set only by the first non-null left, while every non-null right replaces
        // second. For example, deliver(a) returns false; deliver(right = b) then invokes with (a,
        // b); a later deliver(c) invokes with (c, b) but third stays a.
        if (third == null) {
            third = left
        }
        if (right != null) {
            second = right
        }
        val leftValue = left ?: third ?: return false
        val rightValue = right ?: second ?: return false
        (first as (Any?, Any?) -> Unit).invoke(leftValue, rightValue)
        return true
    }

    /**
     * Copies the widget's behaviours and size into the measure object in second, lets measurer
     * fill it, then writes the results back to the widget. The return value is measure.h, which is
     * reset to false on every call.
     */
    fun measureWidget(strategy: Int, measurer: androidx.constraintlayout.widget.E_2, widget: x.D_2): Boolean {
        val behaviours = widget.o0
        val measure = second as y.B_2
        measure.Ɋ = behaviours[0]
        measure.a = behaviours[1]
        measure.b = widget.p()
        measure.c = widget.j()
        measure.h = false
        measure.i = strategy
        val horizontalMatch = measure.Ɋ == 3
        val verticalMatch = measure.a == 3
        val horizontalRatio = horizontalMatch && widget.V > 0.0f
        val verticalRatio = verticalMatch && widget.V > 0.0f
        val matchConstraints = widget.s
        if (horizontalRatio && matchConstraints[0] == 4) {
            measure.Ɋ = 1
        }
        if (verticalRatio && matchConstraints[1] == 4) {
            measure.a = 1
        }
        measurer.a(widget, measure)
        widget.N(measure.d)
        widget.K(measure.e)
        widget.D = measure.g
        widget.H(measure.f)
        // Resets the strategy so it does not carry over on the shared measure object.
        measure.i = 0
        return measure.h
    }

    /**
     * Any earlier pending runnable is run synchronously before being replaced, so its event is
     * handled before the new one, which is posted at the front of the queue.
     */
    fun postDispatch(event: t0.K_2) {
        val last = third as L3.C_2?
        last?.run()
        val runnable = L3.C_2(first as t0.U_2, event)
        third = runnable
        (second as Handler).postAtFrontOfQueue(runnable)
    }

    // Stores the value and completes every waiter registered by awaitValue.
    suspend fun publishValue(value: Any?) {
        val mutex = first as sync.D_2
        mutex.c(null)
        try {
            third = value
            // Waiters are completed here but not removed; each awaitValue call removes its own
            // waiter after it resumes.
            for (waiter in second as HashSet<T5.S_2>) {
                (waiter as T5.T_2).V(value)
            }
        } finally {
            mutex.d(null)
        }
    }

    /**
     * a0 and b0 are zeroed while N and K apply the new size, then restored, with negative stored
     * values becoming 0.
     */
    fun resizeContainer(container: x.E_2, level: Int, width: Int, height: Int) {
        val minWidth = container.a0
        val minHeight = container.b0
        container.a0 = 0
        container.b0 = 0
        container.N(width)
        container.K(height)
        if (minWidth < 0) {
            container.a0 = 0
        } else {
            container.a0 = minWidth
        }
        if (minHeight < 0) {
            container.b0 = 0
        } else {
            container.b0 = minHeight
        }
        val layout = third as x.E_2
        layout.s0 = level
        layout.T()
    }

    /**
     * Rebuilds the list in first from scratch: only children with behaviour 3 on either axis are
     * kept.
     */
    fun collectVariableWidgets(container: x.E_2) {
        val variableWidgets = first as ArrayList<x.D_2>
        variableWidgets.clear()
        val size = container.p0.size
        for (i in 0 until size) {
            val widget = container.p0.get(i) as x.D_2
            val behaviours = widget.o0
            if (behaviours[0] == 3 || behaviours[1] == 3) {
                variableWidgets.add(widget)
            }
        }
        container.r0.Ɋ = true
    }

    /**
     * Uses the (user, email) constructor's slots: the token from the task result and the email go
     * to the auth call. Default settings are used when none were given, and the auth language code
     * overrides the settings' one when present.
     */
    override fun then(task: Task<Any?>): Any? {
        val result = task.result as app.parcel.E_2
        val auth = FirebaseAuth.getInstance((third as FirebaseUser).k2())
        val token = result.Ɋ
        Preconditions.i(token)
        Preconditions.e(token)
        val email = first as String
        Preconditions.e(email)
        var settings = second as ActionCodeSettings?
        if (settings == null) {
            settings = ActionCodeSettings(g3.H_2())
        }
        val languageCode = auth.g
        if (languageCode != null) {
            settings.h = languageCode
        }
        return auth.d.zza(token, email, settings)
    }

    fun applyThemeColors(remoteViews: RemoteViews) {
        val context = second as Context

        // Request code 11655655 keeps this intent separate from the per-day codes 11655756 to
        // 11655759 set in buildWidgetViews.
        remoteViews.setOnClickPendingIntent(
            android.R.id.background, PendingIntent.getActivity(
                context, 11655655, MainIntents.create(context, false)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP), FLAG_UPDATE_CURRENT or FLAG_IMMUTABLE
            )
        )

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


        val prefs = first as SharedPreferences
        // Gravity is applied only where SdkChecks.isRecent() holds. The two preferences are OR-ed,
        // so each must carry bits for its own axis only.
        if (SdkChecks.isRecent()) with(prefs) {
            (IntPref.WIDGET_VERTICAL_GRAVITY.get(this) or
                    IntPref.WIDGET_HORIZONTAL_GRAVITY.get(this))
                .let { g ->

                    remoteViews.setInt(R.id.niformation, "setGravity", g)
                    remoteViews.setInt(R.id.tephormation, "setGravity", g)
                    remoteViews.setInt(R.id.WINFORMATION, "setGravity", g)

                }
        }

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

        // Sizes are a base plus the addend in sp. An addend of -2 gives 24sp for the main
        // temperature and 12sp for min/max.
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

        // The opacity preference is applied to the theme's background color.
        remoteViews.setInt(
            android.R.id.background,
            "setBackgroundColor",
            WidgetColors.withOpacity(
                IntPref.WIDGET_OPACITY.get(prefs),
                snp.backgroundColor
            )
        )

    }

    companion object {
        @JvmStatic
        fun invalidDayMessage(i: Int) = "Invalid day index $i"
    }
}
