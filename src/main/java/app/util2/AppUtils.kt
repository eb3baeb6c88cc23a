/*
 * Gathers app-wide helpers for weather sync and notification alarms, notification channels, window
 * and recents colouring, reflective edge-glow tinting, preference walks, typed saver lookup, and
 * small intent and formatting tasks. The scheduling path starts in scheduleSyncAlarms, which
 * cancels all five alarm ids and then calls schedulePeriodicNotification or cancelPeriodicSync for
 * the morning and evening slots. It then either enqueues WorkManager periodic work or sets a
 * repeating AlarmManager alarm for the persistent sync. Alarms are set with PendingIntents from
 * buildSyncPendingIntent, keyed by the ALARM ids. Many framework failures are caught, reported
 * through Logger2 or ErrorReporter, and answered with a fallback value instead of being thrown.
 */
package app.util2

import android.app.Activity
import android.app.ActivityManager
import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationChannelGroup
import android.app.NotificationManager
import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Resources
import android.content.res.TypedArray
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.util.Base64
import android.util.TypedValue
import android.view.View
import android.view.WindowManager
import android.widget.EdgeEffect
import android.widget.EditText

import androidx.appcompat.widget.Toolbar
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.widget.NestedScrollView
import androidx.preference.Preference
import androidx.preference.PreferenceGroup
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.floatingactionbutton.FloatingActionButton

import java.util.Calendar
import java.util.Collections
import java.util.Locale
import java.util.Random
import java.util.concurrent.TimeUnit

import kotlin.math.max

import app.callbacks.ScreenshotShareTask
import checks.Checks
import app.compat.ContextServices
import logging.LogLevel
import app.util.PhraseIds
import app.log.Logger2
import androidx.coordinatorlayout.widget.CoordinatorLayout.LayoutParams as CoordinatorParams
import app.platform.isAndroid8OrLater
import app.platform.isAndroid9OrLater
import app.platform.isAndroid11OrLater
import app.platform.isAndroid12OrLater
import app.platform.isAndroid13OrLater
import app.prefs.BooleanPreference
import app.prefs.IntPreference
import reporting.ErrorReporter
import app.util3.AppWidgets
import app.util4.AppUtils2
import app.util4.CharBuffer
import app.util4.AppUtils as CommonUtils
import androidx.work.OneTimeWorkRequest.Builder as OneTimeRequestBuilder
import androidx.work.PeriodicWorkRequest.Builder as PeriodicRequestBuilder
import androidx.work.Constraints as WorkConstraints
import app.theme.AppColors
import pl.bralavia.funnyweather.b.UnreachableStatementError
import pl.bralavia.funnyweather.AppInstanceHolder
import pl.bralavia.funnyweather.BaseActivity
import pl.bralavia.funnyweather.Location2
import pl.bralavia.funnyweather.LocationInfo
import pl.bralavia.funnyweather.LRuntimeException
import pl.bralavia.funnyweather.LocaleHelper
import pl.bralavia.funnyweather.NotificationChannelInfo
import pl.bralavia.funnyweather.SyncFrequency
import pl.bralavia.funnyweather.TemperatureUnit
import pl.bralavia.funnyweather.support.FABBehavior
import pl.bralavia.funnyweather.support.FrameworkInvalidBehaviorException
import pl.bralavia.funnyweather.support.LApplication
import pl.bralavia.funnyweather.support.PeriodicWorkScheduler
import pl.bralavia.funnyweather.support.WeatherSyncScheduler
import pl.bralavia.funnyweather.support.WeatherUiUtils
import pl.bralavia.funnyweather.support.WeatherUpdaterWorker
import pl.bralavia.funnyweather.support.WidgetProvider
import pl.bralavia.funnyweather.support.WorkEnqueueRunnable
import pl.bralavia.funnyweather.shared.R
import pl.bralavia.funnyweather.update.Arguments
import pl.bralavia.funnyweather.update.SyncType
import pl.bralavia.funnyweather.update.WeatherUpdaterService

/**
 * The object has no fields beyond the two constant arrays and the alarm ids; every other value it
 * uses is read at call time from preferences, system services or the StaticInstanceSaver maps.
 */
object AppUtils {

    /** Packages of known root managers. */
    @JvmField
    val rootPackages = arrayOf(
        "eu.chainfire.supersu",
        "com.koushikdutta.superuser",
        "com.noshufou.android.su",
        "com.noshufou.android.su.elite",
        "com.thirdparty.superuser",
        "com.yellowes.su",
    )

    /** Directories where an `su` binary may be found. */
    @JvmField
    val rootBinaryPaths = arrayOf(
        "/data/local/",
        "/data/local/bin/",
        "/data/local/xbin/",
        "/sbin/",
        "/system/bin/",
        "/system/bin/.ext/",
        "/system/bin/failsafe/",
        "/system/sd/xbin/",
        "/system/usr/we-need-root/",
        "/system/xbin/",
    )

    /**
     * These ids are the request codes of the sync PendingIntents. An equal intent under the same
     * code yields the same PendingIntent, which is how a later cancel() finds the alarm set
     * earlier, so each slot must keep its own distinct value.
     */
    private const val ALARM_0 = 0

    private const val ALARM_34 = 34

    private const val ALARM_32 = 32

    private const val ALARM_17 = 17

    private const val ALARM_16 = 16

    /**
     * Interleaves [text] with a fresh key, shuffles (or reverses) the result
     * and combines it with the Base64-decoded [seed].
     */
    fun buildSeededSequence(seed: String, text: CharSequence, intKey: Int): CharBuffer {
        // The use block closes the key buffer when the lambda ends, whether it returns or throws,
        // and the block's value is whatever xorWithKey returns.
        return CommonUtils.createSeedKey().use { key ->
            val decoded = String(Base64.decode(seed, 0), Charsets.UTF_8)

            val keyLength = key.chars.size
            val textLength = text.length
            // The mixed array is exactly key length plus text length, so every slot is filled once
            // by the two loops below.
            val mixed = CharArray(keyLength + textLength)

            // text goes to the odd slots, key to the even ones; the longer one fills the rest
            var textPos = 1
            // Text chars take odd slots while key chars remain, then pack into the tail. Example:
            // key length 2 and text "abcd" place a at 1, b at 3, then c at 4 and d at 5, because
            // from i = 2 each position steps back by one before writing.
            for (i in 0 until textLength) {
                if (i >= keyLength) {
                    textPos--
                }
                mixed[textPos] = text[i]
                textPos += 2
            }
            var keyPos = 0
            // Key chars take even slots and shift back once the text is used up. Example: key
            // length 4 and text length 1 give k0 t0 k1 k2 k3. With empty text, the key fills slots
            // 0, 1, 2 and onward in order.
            for (i in 0 until keyLength) {
                if (i > textLength) {
                    keyPos--
                }
                mixed[keyPos] = key.chars[i]
                keyPos += 2
            }
            // After clear(), the key buffer is pointed at the mixed array, so whatever the closing
            // at the end of use does applies to that array, not to the original key chars.
            key.clear()
            key.chars = mixed

            // The result works on its own copy, so the shuffle or reverse below leaves key.chars
            // unchanged.
            val result = CharBuffer(mixed.copyOf())
            // A nonzero intKey seeds java.util.Random, so the same intKey and length always give
            // the same permutation. Zero picks reversal instead, which makes zero a distinct mode
            // and not a seed.
            if (intKey != 0) {
                val length = result.chars.size
                // Buffers of length 0 or 1 have nothing to swap and are left as they are.
                if (length >= 2) {
                    // Fisher-Yates shuffle seeded with intKey
                    val random = Random(intKey.toLong())
                    for (i in length - 1 downTo 1) {
                        // j is drawn from 0..i inclusive, so an element may stay in place. This is
                        // the standard unbiased Fisher-Yates step.
                        val j = random.nextInt(i + 1)
                        val chars = result.chars
                        val c = chars[i]
                        chars[i] = chars[j]
                        chars[j] = c
                    }
                }
            } else {
                result.reverse()
            }
            AppUtils2.xorWithKey(decoded, result)
        }
    }

    fun buildSeededString(intKey: Int, seed: String, text: String): String {
        // The returned buffer is closed right after toString(), so the caller gets only the
        // String.
        return buildSeededSequence(seed, text, intKey).use { it.toString() }
    }

    /**
     * cacheFine is forwarded as shouldCancelAlarms, and LApplication.instance.hasLpr() as
     * useCache. The first parameter therefore steers alarm cancelling and the sync origin, not
     * caching.
     */
    fun rescheduleSync(app: LApplication, cacheFine: Boolean) {
        scheduleSyncAlarms(
            app,
            cacheFine,
            LApplication.instance.hasLpr(),
        )
    }

    /**
     * Rebuilds every sync schedule from the current preferences. It first clears the old alarms,
     * then sets up the two notification slots, and finally picks the persistent sync route. It is
     * meant to be called again after any relevant setting changes.
     */
    fun scheduleSyncAlarms(
        app: LApplication,
        shouldCancelAlarms: Boolean,
        useCache: Boolean,
    ) {
        val alarmManager = getAlarmManager(app)

        val syncIntent = Intent(app, WeatherUpdaterService::class.java)
        syncIntent.action = "pl.example.funnyweather.action.SYNC"
        // AlarmManager.cancel removes alarms whose PendingIntent has the same request code and an
        // Intent equal under filterEquals (action, data, type, component, categories), ignoring
        // extras. This runs for each of the five ids.
        alarmManager.cancel(getBroadcastPendingIntent(app, ALARM_0, syncIntent))
        alarmManager.cancel(getBroadcastPendingIntent(app, ALARM_17, syncIntent))
        alarmManager.cancel(getBroadcastPendingIntent(app, ALARM_16, syncIntent))
        alarmManager.cancel(getBroadcastPendingIntent(app, ALARM_34, syncIntent))
        alarmManager.cancel(getBroadcastPendingIntent(app, ALARM_32, syncIntent))

        val prefs = PreferenceManager.getDefaultSharedPreferences(app)

        // Each notification slot is handled on its own: an enabled switch schedules it at the
        // stored hour and minute, and a disabled one goes through cancelPeriodicSync.
        if (BooleanPreference.NOTIF_SWITCH_MORNING.get(prefs)) {
            schedulePeriodicNotification(
                app,
                true,
                IntPreference.NOTIF_MORNING_HOUR.get(prefs),
                IntPreference.NOTIF_MORNING_MINUTE.get(prefs),
                shouldCancelAlarms,
            )
        } else {
            cancelPeriodicSync(app, true)
        }

        if (BooleanPreference.NOTIF_SWITCH_EVENING.get(prefs)) {
            schedulePeriodicNotification(
                app,
                false,
                IntPreference.NOTIF_EVENING_HOUR.get(prefs),
                IntPreference.NOTIF_EVENING_MINUTE.get(prefs),
                shouldCancelAlarms,
            )
        } else {
            cancelPeriodicSync(app, false)
        }

        // Without the persistent notification and without any widget, nothing needs a background
        // sync. The id-0 alarm and the WorkManager periodic job are both cancelled, and the method
        // stops here.
        if (!BooleanPreference.NOTIF_SWITCH_PERSISTENT.get(prefs)) {
            if (!AppWidgets.hasWidgets(app)) {
                getAlarmManager(app).cancel(buildSyncPendingIntent(app, ALARM_0))
                WeatherSyncScheduler.cancelPeriodicSync(app)
                return
            }
        }

        // 900000 ms is 15 minutes, the shortest period WorkManager accepts for periodic work.
        // Shorter frequencies, or the alternative syncing preference, fall through to the
        // AlarmManager branch.
        val frequency = SyncFrequency.getAutoSyncFreq(app, useCache)
        if (frequency.frequencyMillis >= 900000L &&
            !BooleanPreference.ALTERNATIVE_SYNCING_METHOD.get(prefs)
        ) {
            // The persistent alarm is cancelled so the WorkManager job is the only periodic sync
            // while this branch is in use.
            getAlarmManager(app).cancel(buildSyncPendingIntent(app, ALARM_0))

            val origin = LocationInfo.PERSISTENT_NOTIFICATION
            val arguments = Arguments(
                SyncType.SYNC,
                origin,
                Location2.CURRENT_LOCATION,
            )
            val data = WeatherSyncScheduler.buildInputData(arguments)

            val minutes = TimeUnit.MINUTES
            val oneHour = minutes.toMillis(60L)
            val freq = frequency.frequencyMillis
            // Flex is 5 minutes for periods up to one hour and 10 minutes above that. Example: a
            // 30-minute frequency gives 300000 ms, a 3-hour one 600000 ms. The max keeps the flex
            // at WorkManager's 5-minute minimum.
            val flex = if (freq <= oneHour) 300000L else minutes.toMillis(10L)
            val flexMillis = max(flex, 300000L)

            val builder = PeriodicRequestBuilder(
                WeatherUpdaterWorker::class.java,
                freq,
                TimeUnit.MILLISECONDS,
                flexMillis,
                TimeUnit.MILLISECONDS,
            )
            builder.setInputData(data)
            // When BYPASS_CONN_CHECK is set, the job runs without a network constraint, matching
            // isConnectedToNetwork, which also returns true under that preference.
            val req = builder
                .setConstraints(
                    if (BooleanPreference.BYPASS_CONN_CHECK.current()) {
                        WorkConstraints.NONE
                    } else {
                        WeatherUpdaterWorker.NETWORK_REQUIRED_CONSTRAINT
                    },
                )
                .addTag("WeatherUpdaterWorker_LWUS_periodic")
                .addTag("sync")
                .addTag(origin.id)
                .build()

            val freqText = CommonUtils.formatDuration(freq)
            val flexText = CommonUtils.formatDuration(flexMillis)
            Logger2.logDebug(
                "WeatherUpdaterWorker",
                "requestPeriodicSync: enqueuing job: $arguments; freq: $freqText, flex: $flexText",
            )

            // The request is handed to WorkEnqueueRunnable on the main thread rather than enqueued
            // here.
            AppInstanceHolder.runOnMainThread(
                WorkEnqueueRunnable(app, req, 1),
            )
        } else {
            // Alarm route: the WorkManager periodic job is cancelled first so the two routes never
            // run together.
            WeatherSyncScheduler.cancelPeriodicSync(app)
            val manager = getAlarmManager(app)
            val calendar = Calendar.getInstance()
            val now = System.currentTimeMillis()
            // The last alarm time is read from the separate nopersist file and defaults to now.
            // With no stored value, the next sync lands one interval ahead and no immediate sync
            // is requested.
            val lastPersistDate = app.getSharedPreferences(
                "nopersist",
                Context.MODE_PRIVATE,
            ).getLong("last_persistent_alarm", now)
            val interval = frequency.frequencyMillis
            var nextWeatherTime = lastPersistDate + interval
            // A missed slot triggers a one-time sync at once and restarts the cycle from now.
            // Example: last alarm at 10:00, interval 30 minutes, now 11:00; 10:30 is past, so a
            // sync is requested and the next alarm is set for 11:30.
            if (nextWeatherTime < now) {
                WeatherSyncScheduler.requestOneTimeSync(
                    app,
                    Arguments(
                        SyncType.SYNC,
                        if (shouldCancelAlarms) {
                            LocationInfo.PERSISTENT_NOTIFICATION_SETTING_CHANGED
                        } else {
                            LocationInfo.PERSISTENT_NOTIFICATION
                        },
                        Location2.CURRENT_LOCATION,
                    ),
                )
                nextWeatherTime = now + interval
            }
            calendar.timeInMillis = nextWeatherTime
            // Only the seconds are zeroed; the milliseconds of the computed time are kept.
            calendar.set(Calendar.SECOND, 0)
            // RTC does not wake the device, and inexact repeating lets the system batch the alarm,
            // so sync times drift somewhat around the interval.
            manager.setInexactRepeating(
                AlarmManager.RTC,
                calendar.timeInMillis,
                interval,
                buildSyncPendingIntent(app, ALARM_0),
            )
        }
    }

    /**
     * Schedules the alarm that shows one notification slot and, unless auto sync is already
     * frequent, a presync shortly before it. Morning uses ids 17 and 16, evening 34 and 32.
     */
    fun schedulePeriodicNotification(
        app: LApplication,
        isMorning: Boolean,
        hour: Int,
        minute: Int,
        calibrateToNextDay: Boolean,
    ) {
        val manager = getAlarmManager(app)
        val calendar = Calendar.getInstance()
        // The target starts as today at hour:minute with zero seconds and milliseconds.
        calendar.set(Calendar.HOUR_OF_DAY, hour)
        calendar.set(Calendar.MINUTE, minute)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        val now = Calendar.getInstance()
        val notificationIntent = buildSyncPendingIntent(app, if (isMorning) ALARM_17 else ALARM_34)
        // A time already past moves to tomorrow, and the slot's existing alarm is cancelled before
        // the new one is set. Example: 07:30 requested at 08:00 gives tomorrow 07:30.
        if (now.after(calendar)) {
            calendar.add(Calendar.DAY_OF_MONTH, 1)
            manager.cancel(notificationIntent)
        }

        // Exact alarms need both the preference and, on Android 12 and later, the system
        // permission checked by canScheduleExactAlarms.
        val exact = BooleanPreference.PERIODIC_ALARMS_EXACT.read(app) && canScheduleExactAlarms(manager)
        val notificationTime = calendar.timeInMillis
        run schedule@{
            if (exact) {
                try {
                    // setExact fires once and does not repeat, so the next day's alarm depends on
                    // this method being called again.
                    manager.setExact(AlarmManager.RTC_WAKEUP, notificationTime, notificationIntent)
                    return@schedule
                } catch (e: SecurityException) {
                    Logger2.logWarn(
                        "AlarmUtils",
                        "enablePeriodicNotificationSchedule: exact failed",
                        e,
                    )
                }
            }
            // This is reached when exact alarms are off or setExact threw SecurityException. It
            // gives a daily inexact wake-up alarm at the same time.
            manager.setInexactRepeating(
                AlarmManager.RTC_WAKEUP,
                notificationTime,
                AlarmManager.INTERVAL_DAY,
                notificationIntent,
            )
        }

        // With frequent auto sync no separate presync is needed
        if (BooleanPreference.NOTIF_SWITCH_PERSISTENT.read(app)) {
            // In this case no presync is scheduled: an immediate sync is requested for the slot
            // and any earlier presync alarm is cancelled.
            if (AppWidgets.hasWidgets(app)) {
                if (SyncFrequency.getAutoSyncFreq(app, app.hasLpr()).frequencyMinutes < 60) {
                    WeatherSyncScheduler.requestImmediateSync(app, isMorning)
                    manager.cancel(buildSyncPendingIntent(app, if (isMorning) ALARM_16 else ALARM_32))
                    return
                }
            }
        }

        // Presync a random number of minutes before the notification
        val randomRange = 60.0
        // Math.random()*60 truncates to 0..59; subtracting 4 and taking max with 4 yields 4..55
        // minutes before the notification. Example: a draw of 30 moves the presync 26 minutes
        // earlier.
        calendar.add(Calendar.MINUTE, -max((Math.random() * randomRange).toInt() - 4, 4))
        // Seconds are spread over 0..48 so presyncs of different installs do not start on the same
        // second.
        calendar.set(Calendar.SECOND, (Math.random() * 49).toInt())
        // The presync can fall before now even when the notification is later today. Example:
        // notification 08:10 at 08:00 with a 16-minute offset gives 07:54, which is moved to
        // tomorrow.
        if (now.after(calendar)) {
            calendar.add(Calendar.DAY_OF_MONTH, 1)
        }

        // With the alternative method, an immediate sync is requested and a daily RTC alarm is set
        // under the presync id.
        if (BooleanPreference.ALTERNATIVE_SYNCING_METHOD.read(app)) {
            WeatherSyncScheduler.requestImmediateSync(app, isMorning)
            manager.setRepeating(
                AlarmManager.RTC,
                calendar.timeInMillis,
                TimeUnit.DAYS.toMillis(1L),
                buildSyncPendingIntent(app, if (isMorning) ALARM_16 else ALARM_32),
            )
        } else {
            val presyncTime = calendar.timeInMillis
            val arguments = Arguments(
                SyncType.SYNC,
                LocationInfo.PERIODIC_NOTIFICATION_PRESYNC,
                Location2.CURRENT_LOCATION,
                isMorning = isMorning,
            )
            // This is an independent draw from the offset above, giving 4..55 minutes. Values
            // under 5 minutes are raised to 300000 ms, so the flex ranges from 5 to 55 minutes.
            val flexMillis = max(max((Math.random() * randomRange).toInt() - 4, 4) * 60000L, 300000L)
            // delay is the time until the presync. It is positive here because the presync time
            // was moved past now above, unless the clock advances in between.
            val delay = presyncTime - System.currentTimeMillis()
            val periodicName = if (isMorning) {
                "WeatherUpdaterWorker_LWUS_presync_morning"
            } else {
                "WeatherUpdaterWorker_LWUS_presync_evening"
            }
            val oneTimeName = if (isMorning) {
                "WeatherUpdaterWorker_LWUS_onetime_presync_morning"
            } else {
                "WeatherUpdaterWorker_LWUS_onetime_presync_evening"
            }
            val data = WeatherSyncScheduler.buildInputData(arguments)

            // A 24-hour periodic job and a one-time job share the same delay, data and arguments.
            // Their tags are unique per slot, so morning and evening requests can be told apart.
            val periodicBuilder = PeriodicRequestBuilder(
                WeatherUpdaterWorker::class.java,
                24L,
                TimeUnit.HOURS,
                flexMillis,
                TimeUnit.MILLISECONDS,
            )
            WeatherSyncScheduler.configureRequest(periodicBuilder, delay, data, arguments)
            val periodicRequest = periodicBuilder.addTag(periodicName).build()

            val oneTimeBuilder = OneTimeRequestBuilder(WeatherUpdaterWorker::class.java)
            WeatherSyncScheduler.configureRequest(oneTimeBuilder, delay, data, arguments)
            val oneTimeRequest = oneTimeBuilder.addTag(oneTimeName).build()

            // Both requests, the two times and the unique names go to PeriodicWorkScheduler, which
            // runs on the main thread; calibrateToNextDay is passed through to it unchanged.
            AppInstanceHolder.runOnMainThread(
                PeriodicWorkScheduler(
                    app,
                    calibrateToNextDay,
                    presyncTime,
                    notificationTime,
                    arguments,
                    flexMillis,
                    delay,
                    periodicName,
                    periodicRequest,
                    oneTimeName,
                    oneTimeRequest,
                ),
            )
            // The AlarmManager presync of this slot is cancelled, leaving the work requests as the
            // only presync route.
            manager.cancel(buildSyncPendingIntent(app, if (isMorning) ALARM_16 else ALARM_32))
        }
    }

    /**
     * Used when a notification slot is switched off. It calls requestImmediateSync for the slot
     * and cancels the slot's notification alarm (17 or 34); the presync alarm id is not touched
     * here.
     */
    fun cancelPeriodicSync(
        ctx: Context,
        isMorning: Boolean,
    ) {
        WeatherSyncScheduler.requestImmediateSync(ctx, isMorning)

        val id = if (isMorning) ALARM_17 else ALARM_34
        getAlarmManager(ctx).cancel(buildSyncPendingIntent(ctx, id))
    }

    fun createNotificationChannels(context: Context) {
        for (channelInfo in NotificationChannelInfo.entries) {
            // The manager is fetched before the version check, so a missing service is reported
            // even on versions without channels.
            val notificationManager = ContextServices.getSystemService(context, NotificationManager::class.java)
                ?: Checks.noSystemService(context, NotificationManager::class.java)

            // Channels exist only from Android 8.
            if (!isAndroid8OrLater()) {
                // Returning inside the loop ends the whole method, so below Android 8 no channel
                // is created at all.
                return
            }
            val channel = NotificationChannel(
                channelInfo.channelId,
                context.getString(channelInfo.nameResId),
                channelInfo.importance,
            )
            channel.setShowBadge(channelInfo.showBadge)
            // Posting a channel whose id already exists does not duplicate it, so this can run on
            // every start.
            notificationManager.createNotificationChannel(channel)
        }
    }

    /**
     * Opens the system settings of the given notification channel
     */
    fun openChannelSettings(context: Context, channel: NotificationChannelInfo) {
        // Older versions have no per-channel settings screen, so only a general toast is shown.
        if (!isAndroid8OrLater()) {
            ToastLength.showRes(
                context,
                R.string.notif_disabled_in_system,
                ToastLength.LENGTH_LONG,
            )
            return
        }
        val text = with(LocaleHelper) {
            context.getFormattedString(
                R.string.enable_notif_in_system,
                context.getString(channel.nameResId),
            )
        }
        ToastLength.showText(context, text, ToastLength.LENGTH_LONG)
        // The settings screen is opened by its action string, with the package and channel id as
        // the extras it reads.
        val intent = Intent("android.settings.CHANNEL_NOTIFICATION_SETTINGS")
            .putExtra("android.provider.extra.APP_PACKAGE", context.packageName)
        intent.putExtra("android.provider.extra.CHANNEL_ID", channel.channelId)
        context.startActivity(intent)
    }

    /**
     * Removes the preference from its parent group
     */
    fun removeFromParent(preference: Preference) {
        // error() throws IllegalStateException, so a preference not attached to a group fails
        // loudly instead of being ignored.
        val parent = preference.parent ?: error(
            "Preference '${preference.key}' not attached to parent",
        )

        parent.removePreference(
            preference,
        )
    }

    /**
     * Calls [action] for every preference below [group], going into nested groups; the groups
     * themselves are not passed.
     */
    fun forEachPreference(group: PreferenceGroup, action: (Preference) -> Unit) {
        // Walks depth first in display order: a nested group's children are visited where the
        // group sits.
        for (i in 0 until group.preferenceCount) {
            val preference = group.getPreference(i)
            if (preference is PreferenceGroup) {
                forEachPreference(preference, action)
            } else {
                action(preference)
            }
        }
    }

    /**
     * Tries to show notification, returns whether succeeded
     */
    fun postNotificationSafely(
        notification: Notification,
        notificationId: Int,
        post: Runnable,
    ): Boolean {
        // Any RuntimeException thrown by post is caught and turned into a false result; checked
        // exceptions and errors are not caught.
        return try {
            post.run()
            true
        } catch (e: RuntimeException) {

            // Both icons are added to the report because a broken icon is one cause of a failed
            // post.
            val imgLarge = notification.getLargeIcon()
            val imgSmall = notification.getSmallIcon()

            val message = "Failed to post notification: {" +
                "id=$notificationId" +
                ", notification=$notification" +
                ", largeIcon=$imgLarge" +
                ", smallIcon=$imgSmall"

            Logger2.reportException(
                false,
                LRuntimeException(message, e),
            )

            false
        }
    }

    /**
     * Precondition: the drawable must have a positive intrinsic width and height, since
     * Bitmap.createBitmap throws IllegalArgumentException for zero or negative sizes.
     */
    fun toBitmapDrawable(drawable: Drawable, res: Resources): BitmapDrawable {
        val bitmap = Bitmap.createBitmap(
            drawable.intrinsicWidth,
            drawable.intrinsicHeight,
            Bitmap.Config.ARGB_8888,
        )
        val canvas = Canvas(bitmap)
        // The bounds match the bitmap, so the drawable is scaled to fill it exactly.
        drawable.setBounds(0, 0, canvas.width, canvas.height)
        drawable.draw(canvas)
        return BitmapDrawable(res, bitmap)
    }

    /**
     * Darkens light colors and lightens dark ones
     */
    fun adjustBrightnessForContrast(color: Int): Int {
        val isDark = CommonUtils.isDarkColor(color)
        // Dark colours get factor 0.8 and other colours 1.2; the actual change is done by
        // CommonUtils.lightenColor.
        val factor = (if (isDark) 0.8f else 1.2f)
        return CommonUtils.lightenColor(factor, color)
    }

    /**
     * Joins [title], [value] and [funny] into one spoken text
     * and attaches the resource name of [field]
     */
    fun buildMessageDetails(
        field: Int,
        title: String,
        value: String,
        funny: String,
    ): Speech {
        val resName = resolveTextIdName(field)

        // Empty parts are skipped together with their separator. Example: title "Rain", value ""
        // and funny "Take a hat" give "Rain. Take a hat".
        val text = with(StringBuilder(64)) {
            if (!TextUtils.isEmpty(title)) {
                append(title)
                append(". ")
            }
            if (!TextUtils.isEmpty(value)) {
                append(value)
                append(". ")
            }
            append(funny).toString()
        }

        // The Speech carries a single resource name, which is the marker string when field cannot
        // be resolved.
        return Speech(
            text,
            listOf(resName),
        )
    }

    fun applyEdgeGlowColor(
        view: NestedScrollView?,
        colorRes: Int,
    ) {
        // All three edge-glow helpers return at once on Android 12 and later, so colours passed
        // there have no effect.
        if (isAndroid12OrLater()) {
            // not applied on Android 12 and later
            return
        }

        // colorRes is used as a colour value: it is compared with a resolved colour and later
        // assigned to EdgeEffect.color. Nothing is done when it equals the colour resolved from
        // the fixed resource id.
        if (view != null &&
            colorRes != LApplication.instance.getColor(2131099727)
        ) {
            try {
                setEdgeGlowColorReflective(
                    colorRes,
                    view,
                )
            } catch (e: Exception) {
                // A reflective failure is reported and swallowed, so the view simply keeps its
                // default glow.
                Logger2.reportException(true, e)
            }
        }
    }

    fun setEdgeEffectColor(
        recyclerView: RecyclerView,
        colorRes: Int,
    ) {
        if (isAndroid12OrLater()) {
            // not applied on Android 12 and later
            return
        }

        // The factory is installed on the RecyclerView and receives the colour.
        recyclerView.edgeEffectFactory = EdgeEffectFactory(
            recyclerView,
            colorRes,
        )
    }

    fun setEdgeGlowColorReflective(
        edgeGlowColor: Int,
        view: Any,
    ) {
        if (isAndroid12OrLater()) {
            // not applied on Android 12 and later
            return
        }

        // The top glow is set first. If it fails, the method returns without trying the bottom
        // glow.
        try {
            findEdgeEffect(
                target = view,
                name = "mEdgeGlowTop",
            ).color = edgeGlowColor
        } catch (e: Exception) {
            Logger2.reportException(true, e)
            return
        }

        try {
            findEdgeEffect(
                target = view,
                name = "mEdgeGlowBottom",
            ).color = edgeGlowColor
        } catch (e: Exception) {
            Logger2.reportException(true, e)
        }
    }

    /**
     * Reads the [EdgeEffect] field [name] declared in the class of [target] or one of its superclasses
     */
    private fun findEdgeEffect(
        target: Any,
        name: String,
    ): EdgeEffect {
        try {
            try {
                // The search starts at the runtime class and climbs superclasses, because
                // getDeclaredField sees only fields declared in that exact class.
                var clazz: Class<*> = target.javaClass
                var ex: ReflectiveOperationException? = null
                while (true) {
                    val field = try {
                        clazz.getDeclaredField(name)
                    } catch (e: ReflectiveOperationException) {
                        // Only the first NoSuchField-type exception is kept, so the final error
                        // names the most derived class. The loop ends by throwing it once the
                        // superclass is null.
                        val first = ex ?: e
                        ex = first
                        clazz = clazz.superclass ?: throw first
                        continue
                    }
                    // The field is made accessible before reading, because these glow fields are
                    // not public.
                    Checks.makeAccessible(field)
                    // The cast fails with ClassCastException if the field holds some other type;
                    // that case is rethrown below as a ReflectiveOperationException naming the
                    // field.
                    return field.get(target) as EdgeEffect
                }
            } catch (e: IllegalAccessException) {
                // IllegalAccessException is wrapped as UnreachableStatementError because the field
                // was made accessible just before.
                throw UnreachableStatementError(e)
            } catch (e: ClassCastException) {
                throw ReflectiveOperationException(
                    "Invalid value of the field '$name' called on '${target.javaClass}'.",
                    e,
                )
            }
        } catch (t: Throwable) {
            // Reflective, runtime and error throwables pass through unchanged; anything else is
            // wrapped so callers catching Exception still see it.
            if (t !is ReflectiveOperationException && t !is RuntimeException && t !is Error) {
                throw UnreachableStatementError(t)
            }
            throw t
        }
    }

    fun setErrorWithColor(
        editText: EditText,
        errText: String,
    ) {
        // The colour comes from a fixed colour resource of the EditText's own context, so it
        // follows that context's theme.
        val colorInt = ContextServices.getColor(editText.context, 2131099811)
        val spanned = SpannableStringBuilder(errText)
        val foregroundColorSpan = ForegroundColorSpan(colorInt)
        // The span covers the whole text, so the full message is drawn in that colour; empty text
        // gives an empty span.
        spanned.setSpan(
            foregroundColorSpan,
            /* start = */
            0,
            /* end = */
            errText.length,
            /* flags = */
            0,
        )
        editText.error = spanned
    }

    fun applyPrimaryColorDefault(
        activity: Activity,
        color: Int,
    ) {
        applyPrimaryColor(
            activity = activity,
            color = color,
            applyToRecents = true,
        )
    }

    fun applyPrimaryColor(
        activity: Activity,
        color: Int,
        applyToRecents: Boolean,
    ) {
        // Both system bars get the colour produced by CommonUtils.lightenColor with factor 1.25,
        // while the recents entry gets the colour unchanged.
        val colorDark = CommonUtils.lightenColor(1.25f, color)
        val window = activity.getWindow()

        // The system-bar colours set below are only drawn when the window has this flag.
        window.addFlags(
            /* flags = */
            WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS,
        )

        // A translucent navigation flag would override setNavigationBarColor, so it is cleared
        // where the function reports a version below Android 11.
        if (!isAndroid11OrLater()) {
            @Suppress("DEPRECATION")
            window.clearFlags(
                /* flags = */
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
            )
        }

        @Suppress("DEPRECATION")
        window.setStatusBarColor(colorDark)

        @Suppress("DEPRECATION")
        window.setNavigationBarColor(colorDark)

        if (applyToRecents) {
            applyTaskRecentsColor(
                activity = activity,
                color = color,
            )
        }
    }

    private fun applyTaskRecentsColor(
        activity: Activity,
        color: Int,
    ) {
        // Example: 0x80FF0000 is reported and becomes 0xFFFF0000. Color.TRANSPARENT (0) passes
        // unchanged.
        var primaryColor = color
        if (primaryColor != Color.TRANSPARENT &&
            Color.alpha(primaryColor) != 255
        ) {
            // Task descriptions need an opaque color
            Logger2.reportException(
                false,
                IllegalArgumentException(
                    "Primary color must be opaque",
                ),
            )

            primaryColor = Color.argb(
                255,
                Color.red(primaryColor),
                Color.green(primaryColor),
                Color.blue(primaryColor),
            )
        }

        val activityManager = ContextServices.getSystemService(activity, ActivityManager::class.java)
            ?: Checks.noSystemService(activity, ActivityManager::class.java)
        // Only the first app task is used; an empty list is reported and ends the method.
        val appTasks = activityManager.appTasks

        if (appTasks.isEmpty()) {
            ErrorReporter.report(
                LogLevel.FRAMEWORK_ERROR,
                "CriticalUiUtils",
                "applyTaskRecentsColor: no tasks",
            )
            return
        }

        val task = appTasks[0]
        // taskInfo can throw inside the framework, and it can return null or a null description;
        // each case is reported and ends the method without changing the task.
        val taskInfo = try {
            task.taskInfo
        } catch (e: RuntimeException) {
            Logger2.reportException(
                false,
                FrameworkInvalidBehaviorException(
                    c = e,
                ),
            )
            return
        }

        if (taskInfo == null) {
            Logger2.reportException(
                false,
                FrameworkInvalidBehaviorException(),
            )
            return
        }

        val description = taskInfo.taskDescription

        if (description == null) {
            ErrorReporter.report(
                LogLevel.FRAMEWORK_ERROR,
                "CriticalUiUtils",
                "applyTaskRecentsColor: no original taskDescription",
            )
            return
        }

        // The API is chosen by version. Under isAndroid13OrLater the builder keeps the old label;
        // under isAndroid9OrLater the int-icon constructor is passed 0 for the icon; older
        // versions reuse the existing bitmap icon.
        val taskDescription = when {
            isAndroid13OrLater() ->
                ActivityManager.TaskDescription.Builder()
                    .setPrimaryColor(primaryColor)
                    .setLabel(
                        /* label = */
                        description.label,
                    )
                    .build()
            isAndroid9OrLater() ->
                ActivityManager.TaskDescription(
                    description.label,
                    0,
                    primaryColor,
                )
            else ->
                @Suppress("DEPRECATION")
                ActivityManager.TaskDescription(
                    /* label = */
                    description.label,
                    /* icon = */
                    description.icon,
                    /* colorPrimary = */
                    primaryColor,
                )
        }

        // A RuntimeException from setTaskDescription is reported as framework misbehaviour, and
        // the colouring is then skipped.
        try {
            activity.setTaskDescription(
                /* taskDescription = */
                taskDescription,
            )
        } catch (e: RuntimeException) {
            Logger2.reportException(
                false,
                FrameworkInvalidBehaviorException(
                    c = e,
                ),
            )
        }
    }

    fun shareScreenshot(
        activity: BaseActivity,
        content: View,
        toolbar: Toolbar,
        appColors: AppColors,
    ) {
        // For a NestedScrollView the first child's height is used, so the image includes content
        // scrolled out of view, not just the visible part.
        val viewHeight = when (content) {
            is NestedScrollView -> content.getChildAt(0).height
            else -> content.getHeight()
        }

        // Precondition: the toolbar and content must already be laid out, because a zero width or
        // height makes createBitmap throw.
        val bitmap = Bitmap.createBitmap(
            toolbar.width,
            toolbar.getHeight() + viewHeight,
            Bitmap.Config.ARGB_8888,
        )

        val canvas = Canvas(bitmap)
        // Filling with the theme background first keeps transparent areas of the views from
        // showing up empty in the shared image.
        canvas.drawColor(
            /* color = */
            appColors.background,
        )

        toolbar.draw(
            /* canvas = */
            canvas,
        )

        // The canvas is shifted down by the toolbar height so the content is drawn just below the
        // toolbar.
        canvas.translate(
            /* dx = */
            0f,
            /* dy = */
            toolbar.height.toFloat(),
        )

        content.draw(
            /* canvas = */
            canvas,
        )

        // The finished bitmap goes to ScreenshotShareTask through LocaleHelper.runUrgent under a
        // named key.
        LocaleHelper.runUrgent(
            "UiUtils_shareAScreenshot",
            ScreenshotShareTask(bitmap, activity),
        )
    }

    /**
     * Returns the resource entry name of the text id, or a marker
     * for null, custom and unresolvable ids
     */
    fun resolveTextIdName(txId: Int?): String {
        // Markers returned: "null" for a null id, "CUSTOM" when PhraseIds.isNegative holds,
        // "INVALID_NULL" for a null entry name, and "INVALID" when the resource is missing, which
        // is also reported.
        return when {
            txId == null -> "null"
            PhraseIds.isNegative(txId) -> "CUSTOM"
            else -> {
                try {
                    LApplication.instance.resources
                        .getResourceEntryName(txId)
                        ?: "INVALID_NULL"
                } catch (e: Resources.NotFoundException) {
                    ErrorReporter.report(
                        LogLevel.FRAMEWORK_ERROR,
                        "TtsHelper",
                        "resolveTextIdName: no name for string res id: $txId",
                        e,
                    )
                    "INVALID"
                }
            }
        }
    }

    fun setFabBehavior(button: FloatingActionButton) {
        // A safe cast yields null for any other layout params type; that case is reported and the
        // behaviour is not set.
        val coordinatorParams = button.layoutParams as? CoordinatorParams

        if (coordinatorParams == null) {
            Logger2.reportException(
                false,
                IllegalStateException(
                    "FloatingActionButton.setBehavior: the " +
                        "layout params must be  " +
                        "CoordinatorLayout.LayoutParams, but got: " +
                        button.layoutParams.javaClass,
                ),
            )
            return
        }

        coordinatorParams.setBehavior(
            /* behavior = */
            FABBehavior(),
        )
    }

    @Suppress("UNCHECKED_CAST")
    fun <T> getSaver(store: TypedKey): StaticInstanceSaver<T> {
        // Savers are cached per TypedKey in the shared StaticInstanceSaver.savers map. The first
        // call for a key creates and stores one, and later calls return the same instance.
        val savers = StaticInstanceSaver.savers

        val cached = savers[store]

        if (cached == null) {
            return StaticInstanceSaver<T>().also {
                savers[store] = SaverEntry(store, it)
            }
        }

        // T is not checked by the cast, so every caller must use the same type argument with a
        // given key. Otherwise a later read fails with ClassCastException where the value is used.
        checkStoreKey(cached, store)
        return cached.value as StaticInstanceSaver<T>
    }

    @Suppress("UNCHECKED_CAST")
    fun <T> getArrayListSaver(store: TypedKey): ArrayListSaver<T> {
        // Same lookup as getSaver, but backed by the separate arrayListSavers map, so the same key
        // may hold one saver of each kind.
        val arrayListSavers = StaticInstanceSaver.arrayListSavers

        val cached = arrayListSavers[store]

        if (cached == null) {
            return ArrayListSaver<T>().also {
                arrayListSavers[store] = ArrayListEntry(store, it)
            }
        }

        checkStoreKey(cached, store)
        return cached.value as ArrayListSaver<T>
    }

    /**
     * Throws IllegalArgumentException when a stored entry reports a key different from the one it
     * was found under.
     */
    fun checkStoreKey(entry: KeyedEntry, key: TypedKey) {
        if (entry.key != key) {
            throw IllegalArgumentException(
                "The store contains invalid entry for key: $key. " +
                    "Entry key: ${entry.key}",
            )
        }
    }

    /**
     * Returns [theme] if it resolves in the context theme, [default] otherwise
     */
    fun resolveAttrOrDefault(
        context: Context,
        theme: Int,
        default: Int,
    ): Int {
        // resolveRefs is true, so resourceId holds the final resource after following references.
        // A fresh TypedValue starts with resourceId 0, so an attribute that is not found, or that
        // resolves to an inline value with no resource, returns default.
        return TypedValue().run {
            context.theme.resolveAttribute(
                /* resid = */
                theme,
                /* outValue = */
                this,
                /* resolveRefs = */
                true,
            )
            if (resourceId == 0) default else theme
        }
    }

    /**
     * Calls [action] for every preference in [group] that is not itself a group
     */
    fun forEachLeafPreference(group: PreferenceGroup, action: (Preference) -> Unit) {
        // Visits the same preferences in the same order as forEachPreference.
        val count = group.preferenceCount
        for (i in 0 until count) {
            val preference = group.getPreference(i)
            if (preference is PreferenceGroup) {
                forEachLeafPreference(preference, action)
            } else {
                action(preference)
            }
        }
    }

    fun getTemperatureLabels(ctx: Context): Array<String> {
        // Each entry of the fixed string array is a format with one argument, which receives the
        // converted temperature plus the unit symbol.
        val labels = ctx.resources.getStringArray(2130903050)
        val locale = Locale.getDefault()
        for (i in labels.indices) {
            val format = labels[i]
            // The unit is read from the default preferences on each pass, so all labels use the
            // unit stored at call time.
            val unit = TemperatureUnit.fromPrefs(PreferenceManager.getDefaultSharedPreferences(ctx))
            // Label i shows TemperatureUnit.levelCelsius(i) converted to that unit and formatted
            // by AppUtils2.formatLocalized with the arguments 0 and 1.
            labels[i] = String.format(
                locale,
                format,
                AppUtils2.formatLocalized(0, 1, unit.convert(TemperatureUnit.levelCelsius(i))) +
                    " " + unit.symbol,
            )
        }
        return labels
    }

    fun isConnectedToNetwork(context: Context): Boolean {
        if (
            BooleanPreference.BYPASS_CONN_CHECK
                .current()
        ) {
            return true
        }

        return try {
            val manager = ContextServices.getSystemService(context, ConnectivityManager::class.java)
                ?: Checks.noSystemService(context, ConnectivityManager::class.java)
            // No active network gives false, and so do missing capabilities. Only the INTERNET
            // capability is checked, not whether the connection was validated.
            val network = manager.activeNetwork ?: return false
            val capabilities = manager.getNetworkCapabilities(
                /* network = */
                network,
            )

            capabilities != null &&
                capabilities.hasCapability(
                    NetworkCapabilities.NET_CAPABILITY_INTERNET,
                )
        } catch (e: RuntimeException) {
            ErrorReporter.report(
                LogLevel.FRAMEWORK_ERROR,
                "Utils",
                "isConnectedToNet: ",
                e,
            )
            // A failing framework call is reported and then treated as connected, so syncs are
            // still attempted.
            true
        }
    }

    fun appendUtmSource(
        url: String,
        mediumFrom: String,
    ): String {
        // Example: url "U" and mediumFrom "menu" give "U?utm_source=lfw_app&utm_medium=menu". The
        // url and medium are appended as given, without encoding.
        return StringBuilder(32).run {
            append(url)
            append("?utm_source=lfw_app")
            append("&utm_medium=")
            append(mediumFrom)
            toString()
        }
    }

    fun openFacebookPage(activity: Activity?): Boolean {
        if (activity == null) {
            return false
        }

        // The app-scheme page link is tried first, and any exception falls back to opening the web
        // page through viewUrl.
        try {
            activity.startActivity(
                Intent(
                    /* action = */
                    Intent.ACTION_VIEW,
                    /* uri = */
                    Uri.parse("fb://page/000000000000000"),
                ),
            )
        } catch (e: Exception) {
            viewUrl(
                activity = activity,
                url = "https://facebook.com/ExamplePage/",
            )
        }

        // True means an open was attempted; failures in the fallback are handled inside viewUrl
        // and do not change the result.
        return true
    }

    fun viewUrl(
        activity: Activity?,
        url: String?,
    ) {
        if (activity == null) {
            // A null activity is reported as a bug and nothing is opened.
            ErrorReporter.report(
                LogLevel.BUG,
                "Utils",
                "viewUrl: null activity",
                NullPointerException("activity"),
            )
            return
        }

        try {
            activity.startActivity(
                Intent(
                    /* action = */
                    Intent.ACTION_VIEW,
                    /* uri = */
                    Uri.parse(url),
                ),
            )
        } catch (e: ActivityNotFoundException) {
            // With no app able to view the link, the error is reported and the user sees a generic
            // failure toast.
            ErrorReporter.report(
                LogLevel.FRAMEWORK_ERROR,
                "Utils",
                "viewUrl: ",
                e,
            )
            ToastLength.showRes(
                activity,
                R.string.something_went_wrong,
                ToastLength.LENGTH_LONG,
            )
        }
    }

    fun canScheduleExactAlarms(manager: AlarmManager): Boolean {
        // Below Android 12 exact alarms need no permission, so the check passes without asking the
        // manager.
        return !isAndroid12OrLater() || manager.canScheduleExactAlarms()
    }

    /**
     * True when at least one of the morning and evening notification switches is on; the
     * persistent notification is not considered.
     */
    fun hasNotificationSwitchEnabled(prefs: SharedPreferences): Boolean {
        return BooleanPreference.NOTIF_SWITCH_MORNING.get(prefs) ||
            BooleanPreference.NOTIF_SWITCH_EVENING.get(prefs)
    }

    fun getAlarmManager(
        context: Context,
    ): AlarmManager {
        return ContextServices.getSystemService(context, AlarmManager::class.java)
            ?: Checks.noSystemService(context, AlarmManager::class.java)
    }

    fun getBroadcastPendingIntent(
        context: Context,
        alarmId: Int,
        intent: Intent,
    ): PendingIntent {
        // FLAG_UPDATE_CURRENT reuses an existing matching PendingIntent and replaces its extras,
        // and FLAG_IMMUTABLE keeps receivers from altering it, as newer platform versions require
        // a mutability flag.
        return PendingIntent.getBroadcast(
            /* context = */
            context,
            /* requestCode = */
            alarmId,
            /* intent = */
            intent,
            /* flags = */
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )
    }

    /**
     * Alarm ids: 0 persistent sync, 17/34 morning/evening notification,
     * 16/32 morning/evening presync
     */
    fun buildSyncPendingIntent(
        ctx: Context,
        alarmId: Int,
    ): PendingIntent {
        // Each id maps to a fixed origin and morning or evening flag, so a fired alarm tells the
        // updater which slot and purpose it serves.
        val intent = when (alarmId) {
            ALARM_0 -> {
                WeatherUiUtils.createWeatherUpdaterIntent(
                    ctx,
                    Arguments(
                        SyncType.SYNC,
                        LocationInfo.PERSISTENT_NOTIFICATION,
                        Location2.CURRENT_LOCATION,
                    ),
                )
            }
            ALARM_32 -> {
                WeatherUiUtils.createWeatherUpdaterIntent(
                    ctx,
                    Arguments(
                        SyncType.SYNC,
                        LocationInfo.PERIODIC_NOTIFICATION_PRESYNC,
                        Location2.CURRENT_LOCATION,
                        isMorning = false,
                    ),
                )
            }
            ALARM_34 -> {
                WeatherUiUtils.createWeatherUpdaterIntent(
                    ctx,
                    Arguments(
                        SyncType.SYNC,
                        LocationInfo.PERIODIC_NOTIFICATION,
                        Location2.CURRENT_LOCATION,
                        isMorning = false,
                    ),
                )
            }
            ALARM_16 -> {
                WeatherUiUtils.createWeatherUpdaterIntent(
                    ctx,
                    Arguments(
                        SyncType.SYNC,
                        LocationInfo.PERIODIC_NOTIFICATION_PRESYNC,
                        Location2.CURRENT_LOCATION,
                        isMorning = true,
                    ),
                )
            }
            ALARM_17 -> {
                WeatherUiUtils.createWeatherUpdaterIntent(
                    ctx,
                    Arguments(
                        SyncType.SYNC,
                        LocationInfo.PERIODIC_NOTIFICATION,
                        Location2.CURRENT_LOCATION,
                        isMorning = true,
                    ),
                )
            }
            else -> {
                // An unknown id is reported and falls back to persistent-sync arguments, while
                // still being used as the request code.
                Logger2.reportException(false, UnreachableStatementError(alarmId))

                WeatherUiUtils.createWeatherUpdaterIntent(
                    ctx,
                    Arguments(
                        SyncType.SYNC,
                        LocationInfo.PERSISTENT_NOTIFICATION,
                        Location2.CURRENT_LOCATION,
                    ),
                )
            }
        }
        return getBroadcastPendingIntent(
            ctx,
            alarmId,
            intent,
        )
    }

    fun isChannelActive(
        channelId: NotificationChannelInfo,
        context: Context,
        log: Boolean,
    ): Boolean {
        // The runtime notification permission is checked only where isAndroid13OrLater holds, and
        // it is skipped for the foreground-service channel. A result other than 0
        // (PERMISSION_GRANTED) means denied.
        if (channelId != NotificationChannelInfo.FOREGROUND_SERVICE &&
            isAndroid13OrLater() &&
            ContextServices.checkSelfPermission(
                context,
                "android.permission.POST_NOTIFICATIONS",
            ) != 0
        ) {
            if (log) {
                Logger2.logWarn(
                    "NotificationUtils",
                    "isChannelActive: notification permission not granted",
                )
            }
            return false
        }

        val compat = NotificationManagerCompat.from(context)

        // App-wide disabled notifications make every channel inactive before any channel is looked
        // up.
        if (!compat.areNotificationsEnabled()) {
            return false
        }

        // Before Android 8 there are no channels, so the app-level switch decides on its own.
        if (!isAndroid8OrLater()) {
            return true
        }

        if (isAndroid11OrLater()) {
            val notificationManager = ContextServices.getSystemService(context, NotificationManager::class.java)
                ?: Checks.noSystemService(context, NotificationManager::class.java)
            // Where isAndroid11OrLater holds, notifications paused by the system, for example a
            // suspended app, also count as inactive.
            if (notificationManager.areNotificationsPaused()) {
                return false
            }
        }

        val sdk = Build.VERSION.SDK_INT
        val manager = ContextServices.getSystemService(context, NotificationManager::class.java)
            ?: Checks.noSystemService(context, NotificationManager::class.java)
        val channel = if (sdk >= 26) {
            manager.getNotificationChannel(channelId.channelId)
        } else {
            null
        }

        // A missing channel is reported and treated as inactive. This happens when
        // createNotificationChannels has not run for this id.
        if (channel == null) {
            Logger2.reportException(
                false,
                IllegalStateException(
                    "No channel for id: $channelId",
                ),
            )
            return false
        }

        // A blocked channel group hides all its channels even when the channel itself is enabled;
        // on sdk 28 and above the group is fetched directly by the channel's group id.
        if (isAndroid9OrLater()) {
            val groupId = channel.group
            var group: NotificationChannelGroup? = null
            if (sdk >= 28) {
                group = manager.getNotificationChannelGroup(groupId)
            } else if (sdk >= 26) {
                val groups = if (sdk >= 26) {
                    manager.notificationChannelGroups
                } else {
                    Collections.emptyList()
                }
                group = groups.firstOrNull {
                    it.id == groupId
                }
            }

            if (group != null &&
                group.isBlocked
            ) {
                // channel group is blocked
                return false
            }
        }

        // IMPORTANCE_NONE is 0, so only channels the user has not turned off return true.
        return channel.importance > 0
    }

    fun getStringOrFallback(
        array: TypedArray,
        index: Int,
        fallbackIfNull: Int,
    ): String? {
        // fallbackIfNull is a second index into the same array, not a resource id. The result is
        // null when both entries are missing.
        return array.getString(index)
            ?: array.getString(fallbackIfNull)
    }

    fun getIconPair(context: Context): CompositeDrawable {
        val resources = context.resources
        val theme = context.theme

        // Both drawables come from fixed resource ids and the context's theme. A null result is
        // handed to Checks.castFailed instead of being passed on.
        val foreground = ResourcesCompat.getDrawable(resources, 2131230898, theme)
        val foregroundDrawable = foreground
            ?: Checks.castFailed(Drawable::class.java, foreground)
        val background = ResourcesCompat.getDrawable(resources, 2131230899, theme)
        val backgroundDrawable = background
            ?: Checks.castFailed(Drawable::class.java, background)

        return CompositeDrawable(
            foregroundDrawable,
            backgroundDrawable,
        )
    }

    fun requestPinWidget(context: Context): Boolean {
        if (!isAndroid8OrLater()) {
            return false
        }

        val appWidgetManager = ContextServices.getSystemService(context, AppWidgetManager::class.java)
            ?: Checks.noSystemService(context, AppWidgetManager::class.java)
        // Returns false when the launcher does not support pinning, so callers can offer another
        // way to add the widget.
        if (!appWidgetManager.isRequestPinAppWidgetSupported) {
            return false
        }

        val receiver = ComponentName(
            context,
            WidgetProvider::class.java,
        )

        // No extras or success callback are passed. true only means the request was sent; the
        // user's answer is not awaited.
        appWidgetManager.requestPinAppWidget(receiver, null, null)
        return true
    }
}
