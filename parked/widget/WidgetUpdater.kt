/*
 * Holds three untyped public slots, first, second and third, whose meaning depends on which
 * constructor or caller filled them. Each method casts the slots to the types it needs, so a
 * method works only on an instance whose slots match its casts. With a Mutex, a waiter set and a
 * value, awaitValue, currentValue and publishValue form a wait-until-published handoff, and with a
 * ViewModelStore, factory and extras, getViewModel returns a cached or new model.
 * handleNotification builds and posts a system notification from Firebase message parameters, and
 * deliver pairs two arguments for a callback. measureWidget, resizeContainer and
 * collectVariableWidgets drive constraint-layout measuring, postDispatch queues lifecycle events,
 * and then continues a finished task into an email action call.
 */
package widget

import android.app.ActivityManager
import android.app.KeyguardManager
import android.app.NotificationChannel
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
import android.graphics.drawable.AdaptiveIconDrawable
import java.util.concurrent.atomic.AtomicInteger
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
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.preference.PreferenceManager
import androidx.constraintlayout.core.widgets.ConstraintWidget
import androidx.constraintlayout.core.widgets.ConstraintWidget.DimensionBehaviour
import androidx.constraintlayout.core.widgets.ConstraintWidgetContainer
import androidx.constraintlayout.core.widgets.analyzer.BasicMeasure
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.MutableCreationExtras
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.sync.Mutex

import com.google.android.gms.common.internal.Preconditions
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.Tasks
import com.google.firebase.auth.ActionCodeSettings
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.messaging.NotificationParams

import org.json.JSONException

import java.net.MalformedURLException
import java.net.URL
import java.util.EnumMap
import java.util.concurrent.ExecutionException
import java.util.concurrent.ExecutorService
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

import kotlin.reflect.KClass

import androidx.work.ListenableWorker
import app.log.Logger2
import java.io.FileNotFoundException
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import pl.bralavia.funnyweather.Location2
import pl.bralavia.funnyweather.LocationInfo
import pl.bralavia.funnyweather.lson.VersionException
import pl.bralavia.funnyweather.support.WeatherSyncScheduler
import pl.bralavia.funnyweather.update.Arguments
import pl.bralavia.funnyweather.update.SyncType
import widgets.WidgetWeatherStore


import additional.AdditionalParam
import additional.ParamPriority
import app.timestamps.TimestampIntents as DayDetailsIntents
import grouping.GroupedLists
import reporting.ErrorReporter as ErrorLog
import app.prefs.BooleanPreference as BoolPref
import app.prefs.IntPreference as IntPref
import logging.ErrorKind
import app.theme.ThemeManager
import util.WidgetColors

import pl.bralavia.funnyweather.b.UnreachableStatementError
import pl.bralavia.funnyweather.AppGlobals
import pl.bralavia.funnyweather.getLocalizedString
import pl.bralavia.funnyweather.lfweather.ImmutableLFWeatherCurrent
import pl.bralavia.funnyweather.lfweather.LFWeatherDaily
import pl.bralavia.funnyweather.shared.R
import pl.bralavia.funnyweather.support.MainActivity
import pl.bralavia.funnyweather.support.LFWidgetWeather as WidgetData
import pl.bralavia.funnyweather.weatherdata.ImmutableWeatherRaw

/**
 * Implements Continuation only for then; the other methods do not use that interface. If the slot
 * contents do not match a method's casts, the first cast throws ClassCastException.
 */
class WidgetUpdater : Continuation<Any?, Any?> {
    /**
     * Holds the deliver callback, the handoff Mutex, the email for then, the ViewModelStore, the
     * ExecutorService for handleNotification, the LifecycleRegistry for postDispatch, or the list
     * rebuilt by collectVariableWidgets, depending on use.
     */
    @JvmField
    var first: Any? = null

    /**
     * Holds the waiter set, the last non-null right argument of deliver, the ViewModel factory,
     * the notification Context, the shared BasicMeasure.Measure, the Handler, or the optional
     * ActionCodeSettings for then.
     */
    @JvmField
    var second: Any? = null

    /**
     * Holds the published value, the first non-null left argument of deliver, the CreationExtras,
     * the NotificationParams, the container laid out by resizeContainer, the last posted dispatch
     * runnable, or the FirebaseUser.
     */
    @JvmField
    var third: Any? = null

    /**
     * Both remembered arguments start null, so deliver cannot invoke the callback until each side
     * has been seen at least once.
     */
    constructor(callback: (Any?, Any?) -> Unit) {
        first = callback
    }

    /**
     * The mutex guards both the waiter set and third, and third starts null, so awaitValue
     * suspends until publishValue stores a non-null value.
     */
    constructor() {
        first = Mutex()
        second = HashSet<CompletableDeferred<Any?>>(0)
        third = null
    }

    /**
     * Second stays null here, so then builds a default ActionCodeSettings when it runs.
     */
    constructor(user: FirebaseUser?, email: String?) {
        first = email
        second = null
        third = user
    }

    /**
     * Keeps the store to look in, the factory to create with, and the base extras that
     * getViewModel copies for each creation.
     */
    constructor(store: ViewModelStore, factory: ViewModelProvider.Factory, extras: CreationExtras) {
        first = store
        second = factory
        third = extras
    }

    constructor(url: URL?, payload: z1.N_2?, token: String?) {
        first = url
        second = payload
        third = token
    }

    /**
     * Leaves all three slots null; the fields are public, so a caller can fill them afterwards to
     * match whichever method it calls.
     */
    constructor(mode: Int)

    // Waits under the mutex until a non-null value has been published.
    suspend fun awaitValue(): Any? {
        // Each pass checks third under the lock and, if it is still null, registers a new deferred
        // before unlocking. A publishValue that runs between the unlock and the await therefore
        // still completes that deferred and is not missed.
        while (true) {
            val waiter: CompletableDeferred<Any?>
            val mutex = first as Mutex
            mutex.lock(null)
            try {
                val value = third
                if (value != null) {
                    return value
                }
                waiter = CompletableDeferred()
                (second as HashSet<CompletableDeferred<Any?>>).add(waiter)
            } finally {
                mutex.unlock(null)
            }
            // Suspends outside the lock so publishValue can take it; the deferred receives
            // whatever value was published, including null.
            val result = waiter.await()
            // The completed waiter is removed under the lock so the set keeps only deferreds that
            // are still pending.
            val lock = first as Mutex
            lock.lock(null)
            try {
                (second as HashSet<CompletableDeferred<Any?>>).remove(waiter)
            } finally {
                lock.unlock(null)
            }
            // A null publication loops back, re-reads third and registers a new waiter, so only a
            // non-null value ends the wait. Example: publishValue(null) and then publishValue(5)
            // make this return 5 on the second pass.
            if (result != null) {
                return result
            }
        }
    }

    /**
     * Reads third under the same mutex, so it sees the latest publishValue write; unlike
     * awaitValue, it returns null at once when nothing has been published.
     */
    suspend fun currentValue(): Any? {
        val mutex = first as Mutex
        mutex.lock(null)
        try {
            return third
        } finally {
            mutex.unlock(null)
        }
    }

    /**
     * Returns the model stored under key when it is an instance of modelClass, and lets an
     * OnRequeryFactory react to it first. Otherwise it creates a model through the factory, with
     * the key added to the extras, and stores it under key.
     */
    fun <T : ViewModel> getViewModel(modelClass: KClass<T>, key: String): T {
        val store = first as ViewModelStore
        val viewModel = store.get(key)
        val factory = second as ViewModelProvider.Factory
        // isInstance is false for null, so a missing key and a model of another class both fall
        // through to creation, and the !! below cannot fail.
        if (modelClass.isInstance(viewModel)) {
            if (factory is ViewModelProvider.OnRequeryFactory) {
                factory.onRequery(viewModel!!)
            }
            return viewModel as T
        }
        // A new copy is made on every call, so adding the key never changes the extras held in
        // third.
        val extras = MutableCreationExtras(third as CreationExtras)
        extras[ViewModelProvider.NewInstanceFactory.VIEW_MODEL_KEY] = key
        // The create overload taking extras is tried first, and AbstractMethodError falls back to
        // the older one, so factories implementing only the older form still work.
        val newViewModel: T = try {
            factory.create(modelClass.java, extras)
        } catch (e: AbstractMethodError) {
            factory.create(modelClass.java)
        }
        // put stores the new model and then clears the one it replaced.
        store.put(key, newViewModel)
        return newViewModel
    }

    // Shows a notification built from the message data; returns false when the app is in the foreground.
    fun handleNotification(): Boolean {
        // A message flagged gcm.n.noui counts as handled without posting anything, so true is
        // returned.
        if ((third as NotificationParams).getBoolean("gcm.n.noui")) {
            return true
        }
        val context = second as Context
        // The process-importance check runs only while the keyguard is not restricting input; on a
        // locked screen the code always goes on to post.
        if (!(context.getSystemService("keyguard") as KeyguardManager).inKeyguardRestrictedInputMode()) {
            val myPid = android.os.Process.myPid()
            val runningAppProcesses =
                (context.getSystemService("activity") as ActivityManager).runningAppProcesses
            if (runningAppProcesses != null) {
                for (info in runningAppProcesses) {
                    // Only this process's entry is compared; once it is found, the loop stops
                    // whether or not its importance is 100.
                    if (info.pid == myPid) {
                        if (info.importance == 100) {
                            return false
                        }
                        break
                    }
                }
            }
        }

        // An empty or malformed image URL means no download and no picture style. A valid URL
        // starts its download now on the executor in first, so the download overlaps the building
        // work below.
        val imageUrl = (third as NotificationParams).getString("gcm.n.image")
        var download: ImageDownload? = null
        if (!TextUtils.isEmpty(imageUrl)) {
            download = try {
                ImageDownload(URL(imageUrl))
            } catch (e: MalformedURLException) {
                null
            }
        }
        if (download != null) {
            val executor = first as ExecutorService
            download.start(executor)
        }

        val ctx = second as Context
        val params = third as NotificationParams
        val packageManager = ctx.packageManager
        val packageName = ctx.packageName
        // Manifest metadata supplies the default channel, icon and color. A failed lookup yields
        // an empty Bundle, so the later getString and getInt calls return null and 0.
        val metaData: Bundle = try {
            packageManager.getApplicationInfo(packageName, 128)?.metaData
        } catch (e: PackageManager.NameNotFoundException) {
            e.toString()
            null
        } ?: Bundle.EMPTY

        val requestedChannel = params.getString("gcm.n.android_channel_id")
        // Below API 26, or when the app targets below 26, the channel id is null and the builder
        // gets no channel.
        val channelId: String? = run {
            if (Build.VERSION.SDK_INT >= 26) {
                val targetsOreo = try {
                    ctx.packageManager.getApplicationInfo(ctx.packageName, 0).targetSdkVersion >= 26
                } catch (e: PackageManager.NameNotFoundException) {
                    false
                }
                if (targetsOreo) {
                    val notificationManager = ctx.getSystemService(NotificationManager::class.java)
                    // The requested channel is used only if it already exists, then the manifest
                    // default under the same condition. Otherwise the fallback channel is created
                    // on first use and reused after that.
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
                    if (notificationManager.getNotificationChannel("fcm_fallback_notification_channel") == null) {
                        // A missing label resource gives id 0, and the channel is then named with
                        // the literal Misc.
                        val labelId = ctx.resources
                            .getIdentifier("fcm_fallback_notification_channel_label", "string", ctx.packageName)
                        notificationManager.createNotificationChannel(
                            NotificationChannel(
                                "fcm_fallback_notification_channel",
                                if (labelId == 0) "Misc" else ctx.getString(labelId),
                                NotificationManager.IMPORTANCE_DEFAULT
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
        val builder = NotificationCompat.Builder(ctx, channelId)
        // Title and body come from getLocalizationAwareString; an empty result leaves that field
        // unset instead of showing blank text.
        val title = params.getLocalizationAwareString(resources, appPackage, "gcm.n.title")
        if (!TextUtils.isEmpty(title)) {
            builder.setContentTitle(title)
        }
        val body = params.getLocalizationAwareString(resources, appPackage, "gcm.n.body")
        if (!TextUtils.isEmpty(body)) {
            builder.setContentText(body)
            builder.setStyle(NotificationCompat.BigTextStyle().bigText(body))
        }

        val iconName = params.getString("gcm.n.icon")
        // The small icon is chosen in this order: the named drawable, the named mipmap, the
        // manifest default, the app icon, then the system default app icon. Each candidate is
        // checked with isValidIcon before use.
        val smallIcon = run {
            if (!TextUtils.isEmpty(iconName)) {
                var id = resources.getIdentifier(iconName, "drawable", appPackage)
                if (id != 0 && isValidIcon(resources, id)) {
                    return@run id
                }
                id = resources.getIdentifier(iconName, "mipmap", appPackage)
                if (id != 0 && isValidIcon(resources, id)) {
                    return@run id
                }
            }
            var id = metaData.getInt("com.google.firebase.messaging.default_notification_icon", 0)
            if (id == 0 || !isValidIcon(resources, id)) {
                try {
                    // A NameNotFoundException leaves id unchanged, so the next check falls through
                    // to the system icon.
                    id = appPackageManager.getApplicationInfo(appPackage, 0).icon
                } catch (e: PackageManager.NameNotFoundException) {
                    e.toString()
                }
            }
            if (id == 0 || !isValidIcon(resources, id)) {
                id = android.R.drawable.sym_def_app_icon
            }
            id
        }
        builder.setSmallIcon(smallIcon)

        // gcm.n.sound2 takes precedence over gcm.n.sound when both are present.
        var sound = params.getString("gcm.n.sound2")
        if (TextUtils.isEmpty(sound)) {
            sound = params.getString("gcm.n.sound")
        }
        val soundUri: Uri? = if (TextUtils.isEmpty(sound)) {
            null
        } else if ("default" != sound && resources.getIdentifier(sound, "raw", appPackage) != 0) {
            Uri.parse("android.resource://$appPackage/raw/$sound")
        } else {
            RingtoneManager.getDefaultUri(2)
        }
        if (soundUri != null) {
            // Default stream, with sonification content type and notification usage attributes.
            builder.setSound(soundUri)
        }

        // The tap target is chosen in this order: an explicit click action, then
        // gcm.n.link_android or gcm.n.link as a VIEW intent, then the app's launch intent. The
        // first two are limited to this package, and if none resolves the notification has no
        // content intent.
        val clickAction = params.getString("gcm.n.click_action")
        var intent: Intent?
        if (!TextUtils.isEmpty(clickAction)) {
            intent = Intent(clickAction)
            intent.setPackage(appPackage)
            intent.setFlags(268435456)
        } else {
            var link = params.getString("gcm.n.link_android")
            if (TextUtils.isEmpty(link)) {
                link = params.getString("gcm.n.link")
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

        // Every PendingIntent takes a new request code from the counter shared by all instances,
        // so intents from separate notifications stay distinct PendingIntents.
        val requestCodes = notificationRequestCodes
        val contentIntent: PendingIntent?
        if (intent == null) {
            contentIntent = null
        } else {
            intent.addFlags(67108864)
            // The message parameters, without reserved keys, reach the opened activity as extras;
            // analytics data is added only when google.c.a.e is set.
            intent.putExtras(params.paramsWithReservedKeysRemoved())
            if (params.getBoolean("google.c.a.e")) {
                intent.putExtra("gcm.n.analytics_data", params.paramsForAnalyticsIntent())
            }
            contentIntent = PendingIntent.getActivity(ctx, requestCodes.incrementAndGet(), intent, 1140850688)
        }
        builder.setContentIntent(contentIntent)

        // A delete intent exists only for analytics-enabled messages; it wraps a dismiss intent
        // inside a RECEIVE broadcast sent to this package.
        val deleteIntent: PendingIntent? = if (!params.getBoolean("google.c.a.e")) {
            null
        } else {
            val dismissIntent = Intent("com.google.firebase.messaging.NOTIFICATION_DISMISS").putExtras(params.paramsForAnalyticsIntent())
            PendingIntent.getBroadcast(
                ctx, requestCodes.incrementAndGet(),
                Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(ctx.packageName)
                    .putExtra("wrapped_intent", dismissIntent), 1140850688
            )
        }
        if (deleteIntent != null) {
            builder.setDeleteIntent(deleteIntent)
        }

        val colorString = params.getString("gcm.n.color")
        // An explicit gcm.n.color that parses wins. An unparsable one is ignored and the manifest
        // color resource is tried, and a missing resource leaves the color unset.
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
                    ContextCompat.getColor(ctx, colorRes)
                } catch (e: Resources.NotFoundException) {
                    null
                }
            } else {
                null
            }
        }
        if (color != null) {
            builder.setColor(color)
        }

        // Notifications cancel themselves on tap unless gcm.n.sticky is set.
        builder.setAutoCancel(!params.getBoolean("gcm.n.sticky"))
        builder.setLocalOnly(params.getBoolean("gcm.n.local_only"))
        val ticker = params.getString("gcm.n.ticker")
        // The check is against null, not emptiness, so an empty ticker string is still set.
        if (ticker != null) {
            builder.setTicker(ticker)
        }

        var priority: Int? = params.getInteger("gcm.n.notification_priority")
        // Out-of-range values are dropped, not clamped: priority must be -2 to 2, visibility -1 to
        // 1, and the count 0 or more. Example: priority 3 keeps the builder's default.
        if (priority == null || priority < -2 || priority > 2) {
            priority = null
        }
        if (priority != null) {
            builder.setPriority(priority)
        }
        var visibility: Int? = params.getInteger("gcm.n.visibility")
        if (visibility == null || visibility < -1 || visibility > 1) {
            visibility = null
        }
        if (visibility != null) {
            builder.setVisibility(visibility)
        }
        var count: Int? = params.getInteger("gcm.n.notification_count")
        if (count == null || count < 0) {
            count = null
        }
        if (count != null) {
            builder.setNumber(count)
        }

        val eventTime = params.getString("gcm.n.event_time")
        var eventTimeMillis: Long? = null
        // The event time must parse as a whole number of milliseconds; anything else leaves the
        // builder's own when and showWhen unchanged.
        if (!TextUtils.isEmpty(eventTime)) {
            eventTimeMillis = try {
                java.lang.Long.parseLong(eventTime)
            } catch (e: NumberFormatException) {
                null
            }
        }
        if (eventTimeMillis != null) {
            builder.setShowWhen(true)
            builder.setWhen(eventTimeMillis)
        }

        val vibrateArray = params.getJSONArray("gcm.n.vibrate_timings")
        var vibrate: LongArray? = null
        if (vibrateArray != null) {
            try {
                // An empty or single-entry array rejects the whole pattern, so no vibration is
                // set. optLong turns an entry it cannot read into 0 instead of failing.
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
            builder.setVibrate(vibrate)
        }

        val lightArray = params.getJSONArray("gcm.n.light_settings")
        var lights: IntArray? = null
        if (lightArray != null) {
            val values = IntArray(3)
            try {
                // Lights need exactly three entries: color, on time and off time. A wrong length,
                // an unparsable color, or parseColor returning -16777216 drops all light settings.
                if (lightArray.length() != 3) {
                    throw JSONException("lightSettings don't have all three fields")
                }
                val argb = Color.parseColor(lightArray.optString(0))
                if (argb == -16777216) {
                    throw IllegalArgumentException("Transparent color is invalid")
                }
                values[0] = argb
                // optInt yields 0 for a missing or non-numeric duration.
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
            // setLights sets flag bit 1 only when both durations are non-zero, and keeps the other
            // flag bits. On 500 with off 0 clears it.
            builder.setLights(argb, onMs, offMs)
        }

        // Default sound adds bit 1, default vibration adds bit 2 and default lights add bit 4,
        // each independently. Example: sound and lights together give 5.
        var defaults = if (params.getBoolean("gcm.n.default_sound")) 1 else 0
        if (params.getBoolean("gcm.n.default_vibrate_timings")) {
            defaults = defaults or 2
        }
        if (params.getBoolean("gcm.n.default_light_settings")) {
            defaults = defaults or 4
        }
        // setDefaults also forces flag bit 1 on when the light default is set.
        builder.setDefaults(defaults)

        val tagParam = params.getString("gcm.n.tag")
        // Without a tag, each notification gets a unique tag based on uptime, so it never replaces
        // an earlier one. With a given tag and id 0, a new notification replaces the one posted
        // under the same tag.
        val tag = if (TextUtils.isEmpty(tagParam)) "FCM-Notification:" + SystemClock.uptimeMillis() else tagParam

        if (download != null) {
            try {
                // Waits at most 5 seconds for the image. On timeout or interrupt the download is
                // closed, and as with an ExecutionException the notification is posted without a
                // picture.
                val task = Preconditions.checkNotNull(download.task)
                val bitmap = Tasks.await(task, 5L, TimeUnit.SECONDS) as Bitmap?
                builder.setLargeIcon(bitmap)
                // The expanded view shows the picture without a large icon.
                builder.setStyle(
                    NotificationCompat.BigPictureStyle()
                        .bigPicture(bitmap)
                        .bigLargeIcon(null as Bitmap?)
                )
            } catch (e: ExecutionException) {
                java.util.Objects.toString(e.cause)
            } catch (e: InterruptedException) {
                download.close()
                // Restores the interrupt flag cleared by the interrupted wait, so callers further
                // up still see it.
                Thread.currentThread().interrupt()
            } catch (e: TimeoutException) {
                download.close()
            }
        }
        Log.isLoggable("FirebaseMessaging", 3)
        ((second as Context).getSystemService("notification") as NotificationManager).notify(tag, 0, builder.build())
        // Returns true once the notification is posted; only the importance check above returns
        // false.
        return true
    }

    // Remembers the latest non-null arguments and invokes the callback once both are known.
    fun deliver(left: Any? = null, right: Any? = null): Boolean {
        // The first non-null left is kept for good, because third is written only while it is
        // null, whereas every non-null right replaces second. Example: deliver(a, null) returns
        // false, deliver(null, b) invokes the callback with a and b, and a later deliver(c, null)
        // invokes it with c and b while third stays a.
        if (third == null) {
            third = left
        }
        if (right != null) {
            second = right
        }
        // An explicit argument is preferred over the remembered one, and a side with neither ends
        // the call with false before the callback runs.
        val leftValue = left ?: third ?: return false
        val rightValue = right ?: second ?: return false
        (first as (Any?, Any?) -> Unit).invoke(leftValue, rightValue)
        return true
    }

    /**
     * Copies the widget's behaviours and size into the measure object in second, lets measurer
     * fill it, then writes the results back to the widget. The return value is
     * measuredNeedsSolverPass, which is reset to false on every call.
     */
    fun measureWidget(strategy: Int, measurer: BasicMeasure.Measurer, widget: ConstraintWidget): Boolean {
        val behaviours = widget.mListDimensionBehaviors
        val measure = second as BasicMeasure.Measure
        measure.horizontalBehavior = behaviours[0]
        measure.verticalBehavior = behaviours[1]
        measure.horizontalDimension = widget.width
        measure.verticalDimension = widget.height
        measure.measuredNeedsSolverPass = false
        measure.measureStrategy = strategy
        // A match-constraint axis with a positive dimension ratio that is already resolved is
        // passed to the measurer as FIXED, so it measures at the widget's current size on that
        // axis.
        val horizontalMatch = measure.horizontalBehavior == DimensionBehaviour.MATCH_CONSTRAINT
        val verticalMatch = measure.verticalBehavior == DimensionBehaviour.MATCH_CONSTRAINT
        val horizontalRatio = horizontalMatch && widget.mDimensionRatio > 0.0f
        val verticalRatio = verticalMatch && widget.mDimensionRatio > 0.0f
        val matchConstraints = widget.mResolvedMatchConstraintDefault
        if (horizontalRatio && matchConstraints[0] == ConstraintWidget.MATCH_CONSTRAINT_RATIO_RESOLVED) {
            measure.horizontalBehavior = DimensionBehaviour.FIXED
        }
        if (verticalRatio && matchConstraints[1] == ConstraintWidget.MATCH_CONSTRAINT_RATIO_RESOLVED) {
            measure.verticalBehavior = DimensionBehaviour.FIXED
        }
        // The measurer fills the measured fields, which are copied into the widget. The strategy
        // is then set back to SELF_DIMENSIONS, so the shared Measure object does not keep this
        // call's strategy.
        measurer.measure(widget, measure)
        widget.width = measure.measuredWidth
        widget.height = measure.measuredHeight
        widget.setHasBaseline(measure.measuredHasBaseline)
        widget.setBaselineDistance(measure.measuredBaseline)
        measure.measureStrategy = BasicMeasure.Measure.SELF_DIMENSIONS
        return measure.measuredNeedsSolverPass
    }

    /**
     * Runs the previously posted runnable right away before replacing it, then posts the new one
     * at the front of the Handler's queue, ahead of pending messages.
     */
    fun postDispatch(event: Lifecycle.Event) {
        val last = third as LifecycleDispatchRunnable?
        last?.run()
        val runnable = LifecycleDispatchRunnable(first as LifecycleRegistry, event)
        third = runnable
        (second as Handler).postAtFrontOfQueue(runnable)
    }

    // Stores the value and completes every waiter registered by awaitValue.
    suspend fun publishValue(value: Any?) {
        val mutex = first as Mutex
        mutex.lock(null)
        try {
            // third is set before the waiters complete, so a waiter that loops after a null value
            // re-reads this same value under the lock.
            third = value
            // Waiters stay in the set until awaitValue removes them. complete has no effect on a
            // deferred that is already completed, so a second publish reaches only the waiters
            // still pending.
            for (waiter in second as HashSet<CompletableDeferred<Any?>>) {
                waiter.complete(value)
            }
        } finally {
            mutex.unlock(null)
        }
    }

    /**
     * The minimum sizes are zeroed while the new size is applied, then restored, with negative
     * stored values becoming 0.
     */
    fun resizeContainer(container: ConstraintWidgetContainer, level: Int, width: Int, height: Int) {
        // Zeroing the minimums first stops the width and height setters from raising the new size
        // to the old minimum. Example: with min width 100, setting width 80 keeps 80, and min
        // width 100 is then restored.
        val minWidth = container.minWidth
        val minHeight = container.minHeight
        container.minWidth = 0
        container.minHeight = 0
        container.width = width
        container.height = height
        // The setters store a negative minimum as 0.
        container.minWidth = minWidth
        container.minHeight = minHeight
        // The pass and layout run on the container held in third, which may be a different object
        // from the container argument.
        val layout = third as ConstraintWidgetContainer
        layout.setPass(level)
        layout.layout()
    }

    /**
     * Rebuilds the list in first from scratch: only children matching constraints on either axis
     * are kept.
     */
    fun collectVariableWidgets(container: ConstraintWidgetContainer) {
        val variableWidgets = first as ArrayList<ConstraintWidget>
        variableWidgets.clear()
        val size = container.mChildren.size
        for (i in 0 until size) {
            val widget = container.mChildren.get(i)
            val behaviours = widget.mListDimensionBehaviors
            if (behaviours[0] == DimensionBehaviour.MATCH_CONSTRAINT ||
                behaviours[1] == DimensionBehaviour.MATCH_CONSTRAINT
            ) {
                variableWidgets.add(widget)
            }
        }
        // The container's dependency graph is marked stale after every rebuild of the list.
        container.invalidateGraph()
    }

    /**
     * The task result is cast to E_2, and its token, the email in first and the settings from
     * second are passed to zza on the auth instance's d. A result of another type throws
     * ClassCastException.
     */
    override fun then(task: Task<Any?>): Any? {
        val result = task.result as app.parcel.E_2
        val auth = FirebaseAuth.getInstance((third as FirebaseUser).k2())
        val token = result.Ɋ
        Preconditions.i(token)
        Preconditions.e(token)
        val email = first as String
        Preconditions.e(email)
        // With no settings given, a new ActionCodeSettings is built; when the auth instance's g is
        // non-null, it is copied into the settings' h.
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

    /**
     * The counter is shared by all instances and starts from the boot-relative time truncated to
     * Int; incrementAndGet wraps to negative on overflow instead of failing.
     */
    companion object {
        /** Request codes of notification PendingIntents, counted up from the boot-relative time. */
        private val notificationRequestCodes = AtomicInteger(SystemClock.elapsedRealtime().toInt())

        /**
         * An adaptive icon cannot be a notification's small icon on API 26 (it crashes System UI),
         * so it and a missing resource are rejected there; on other levels any id is accepted.
         */
        @JvmStatic
        fun isValidIcon(resources: Resources, resId: Int): Boolean {
            if (Build.VERSION.SDK_INT != 26) {
                return true
            }
            return try {
                resources.getDrawable(resId, null) !is AdaptiveIconDrawable
            } catch (e: Resources.NotFoundException) {
                false
            }
        }
    }
}
