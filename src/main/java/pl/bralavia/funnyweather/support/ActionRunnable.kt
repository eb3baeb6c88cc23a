/*
 * Runs one of several UI or background tasks chosen by an integer action code, casting target and
 * argument to whatever types that branch needs. Several branches share a pattern: they hide the
 * menu, share a screenshot, then restore the menu and the action bar. Others give feedback after
 * an email change, notify listeners of pro status, prune preferences, refresh notification
 * switches, resolve and save locations, and enqueue a widget weather update. Action 11 saves a
 * bitmap on the thread running it, then posts a new ActionRunnable with action 12 to the main
 * handler to share the resulting uri.
 */
package pl.bralavia.funnyweather.support

import android.app.Activity
import android.app.AlarmManager
import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import android.net.Uri
import android.widget.EditText
import androidx.appcompat.app.ActionBar
import androidx.core.content.ContextCompat
import androidx.core.view.forEach
import androidx.preference.PreferenceManager
import app.background.PlacePickedRunnable
import app.billing.ProStatus
import app.billing.StateUpdateListener
import app.dialog.DialogBuilder
import checks.Checks
import pl.bralavia.funnyweather.AnalyticsLogger
import pl.bralavia.funnyweather.LocationHelper
import pl.bralavia.funnyweather.LogStatKey
import pl.bralavia.funnyweather.MenuVisibilityConsumer
import pl.bralavia.funnyweather.Location2
import pl.bralavia.funnyweather.LocationInfo
import pl.bralavia.funnyweather.TypeAdapters
import pl.bralavia.funnyweather.llocation.LLocation
import pl.bralavia.funnyweather.shared.R
import app.util2.AppUtils
import app.util2.ToastLength
import java.util.UUID
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import java.util.concurrent.atomic.AtomicInteger

/**
 * Runs one of several deferred actions; [action] selects which one,
 * [target] and [argument] carry the values it works on.
 */
class ActionRunnable(
    val action: Int,
    val target: Any,
    val argument: Any?
) : Runnable {

    override fun run() {
        // A caller must pair each code with the target and argument types its branch casts to; a
        // mismatch throws ClassCastException rather than being skipped.
        when (action) {
            0 -> {
                val activity = target as DayDetailsActivity
                // Menu items are hidden while the screenshot is taken
                activity.menuWrapper?.run {
                    forEach { item ->
                        item.isVisible = false
                    }
                }
                val scrollView = activity.scrollView
                AppUtils.shareScreenshot(
                    activity,
                    scrollView,
                    activity.toolbar,
                    activity.themeDelegate.colors
                )
                // Every item is set visible here, not just those hidden above, so an item that was
                // hidden before the screenshot also ends visible.
                activity.menuWrapper?.run {
                    forEach { item ->
                        item.isVisible = true
                    }
                }
                // The ActionBar is optional; with null only the menu is restored.
                val actionBar = argument as ActionBar?
                if (actionBar != null) {
                    actionBar.setDisplayHomeAsUpEnabled(true)
                    actionBar.setDisplayShowTitleEnabled(true)
                }
            }
            1 -> {
                val activity = target as HourlyActivity
                val wrapper = activity.menuWrapper
                // With a null menu wrapper this branch does nothing at all: no screenshot and no
                // action bar change.
                if (wrapper != null) {
                    wrapper.forEach(MenuVisibilityConsumer(1))
                    AppUtils.shareScreenshot(
                        activity,
                        activity.chartContainer,
                        activity.toolbar,
                        activity.themeDelegate.colors
                    )
                    wrapper.forEach(MenuVisibilityConsumer(2))
                    // updateMenuItems runs after the second visibility pass, so whatever it sets
                    // is what the menu keeps.
                    activity.updateMenuItems(wrapper)
                    val actionBar = argument as ActionBar?
                    if (actionBar != null) {
                        actionBar.setDisplayHomeAsUpEnabled(true)
                        actionBar.setDisplayShowTitleEnabled(true)
                    }
                }
            }
            2 -> {
                val activity = target as IdeasActivity
                activity.updateUserInfo()
                val dialog = argument as DialogBuilder
                dialog.dismiss()
                ToastLength.showToastFromResource(
                    activity,
                    R.string.email_changed,
                    ToastLength.LENGTH_LONG
                )
                // The event uses fixed item and source names, so every email change from this
                // screen reports the same pair.
                AnalyticsLogger.instance.logItemEvent("email_changed", "IdeasActivity")
            }
            3 -> {
                val activity = target as IdeasActivity
                val editText = argument as EditText
                // Action 3 only marks the field with the error text; unlike action 2 it touches no
                // dialog.
                AppUtils.setErrorWithColor(editText, activity.getTextRes(R.string.error_invalid_email))
            }
            // Action 4 (a stopped activity) is a Runnable of its own; nothing posts it here.
            5 -> {
                val listener = target as BaseListener
                // A BooleanListener gets only whether argument is a non-null ProStatus, never the
                // status itself; any other BaseListener subtype throws
                // NoWhenBranchMatchedException.
                when (listener) {
                    is BooleanListener -> listener.onResult((argument as ProStatus?) != null)
                    is StateUpdateListener -> listener.updateState()
                    else -> throw NoWhenBranchMatchedException()
                }
            }
            6 -> {
                // A preference needing a newer Android than this device is dropped from its screen.
                val preference = target as LPreference
                val preferenceManager = argument as PreferenceManager
                // Equal levels keep the preference: minSdk 31 stays on an SDK 31 device but is
                // removed on SDK 30.
                if (preference.minSdk > Build.VERSION.SDK_INT) {
                    // With no preference screen set, removal is skipped.
                    preferenceManager.preferenceScreen?.removePreference(preference)
                }
            }
            7 -> {
                val activity = target as MainActivity
                activity.handleWeatherError(argument as pl.bralavia.funnyweather.update.SyncError)
            }
            8 -> {
                val fragment = target as NotifPrefsActivity.NotifPrefsFragment
                val activity = argument as NotifPrefsActivity
                fragment.persistentSwitch.onResume()
                fragment.morningSwitch.onResume()
                fragment.eveningSwitch.onResume()
                // A missing AlarmManager goes to Checks.serviceNotFound instead of continuing
                // with null.
                val alarmManager = ContextCompat.getSystemService(activity, AlarmManager::class.java)
                    ?: Checks.serviceNotFound(activity, AlarmManager::class.java)
                // Without exact-alarm ability the switch is forced off; with it, the switch is
                // turned on only when ExactAlarmPermissionReceiver.isRegistered, otherwise left as
                // it was.
                if (!AppUtils.canScheduleExactAlarms(alarmManager)) {
                    fragment.exactAlarms.setChecked(false)
                } else if (ExactAlarmPermissionReceiver.isRegistered) {
                    fragment.exactAlarms.setChecked(true)
                }
            }
            9 -> {
                val location = target as LLocation
                // Location names are resolved before saving, so the saved location carries them;
                // when resolving fails the location is saved as picked.
                val resolved = LocationHelper.resolveLocationNames(location, true)
                PlacePickerActivity.saveLocation(argument as Location2, resolved ?: location)
            }
            10 -> {
                val activity = target as PlacePickerActivity
                val location = argument as LLocation
                // Resolution here gets false as its flag, where action 9 passes true; the possibly
                // null result is posted with the picked location to the activity's main handler.
                val resolved = LocationHelper.resolveLocationNames(location, false)
                activity.mainHandler.post(PlacePickedRunnable(activity, resolved, location))
            }
            11 -> {
                val activity = target as ShareWeatherActivity
                // The save runs on whichever thread executes action 11; only the share, carrying
                // this uri, moves to the main handler.
                val uri = ShareImageHelper.saveBitmapForSharing(activity, argument as Bitmap)
                LApplication.mainHandler.post(
                    ActionRunnable(action = 12, target = activity, argument = uri)
                )
            }
            12 -> {
                val activity = target as ShareWeatherActivity
                // The bare cast smart-casts argument to Uri for the next call and throws if it is
                // anything else.
                argument as Uri
                ShareImageHelper.shareWeatherImage(activity, argument)
            }
            else -> {
                // Every code not matched above lands here, so target must be a Context and
                // argument a LocationInfo.
                val context = target as Context
                val source = argument as LocationInfo
                val manager = WorkManager.getInstance(context)
                // The tag is the same string later used as the unique work name.
                val requestBuilder = OneTimeWorkRequest
                    .Builder(WeatherUpdaterWorker::class.java)
                    .addTag("WeatherUpdaterWorker_widget")
                // Each request carries a fresh random UUID under widget_update_uuid and the
                // source's id under widget_sync_src.
                val params = Data.Builder()
                    .putAll(
                        mapOf<String, Any>(
                            "widget_update_uuid" to UUID.randomUUID().toString(),
                            "widget_sync_src" to source.id
                        )
                    )
                    .build()
                // The params are attached to the builder before build() makes the request.
                requestBuilder.setInputData(params)
                requestBuilder
                    .build()
                    .let {
                        // KEEP: while a widget update is pending, a new request is dropped.
                        manager
                            .enqueueUniqueWork("WeatherUpdaterWorker_widget", ExistingWorkPolicy.KEEP, it)
                    }
            }
        }
    }
}
