/*
 * Collects location, notification and permission checks, permission requests, toast helpers, trace
 * creation and HTTP body reading in one object. Location state comes from the granted permissions,
 * optionally overridden by a fresh permission result map. The request helpers launch a
 * PermissionLauncher or fall back to the settings screens, and they report missing activities
 * through Logger instead of throwing. Toasts go through makeToastFromText, which drops a repeat of
 * the same text while the previous toast may still be on screen. The show variants post that work
 * to the main handler, and the duplicate check relies on lastToastLength and on ToastLength's last
 * text and time, shared across the whole process.
 */
package app.util2

import android.Manifest
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.net.Uri
import android.os.SystemClock
import android.provider.Settings
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.annotation.StringRes
import androidx.core.location.LocationManagerCompat
import app.compat.ContextServices
import app.core.check
import okhttp3.Response as HttpResponse
import okhttp3.internal.readBomAsCharset as bomAwareCharset
import app.launcher.PermissionLauncher
import app.platform.isAndroid10OrLater
import app.platform.isAndroid13OrLater
import app.log.Logger2 as Logger
import pl.bralavia.funnyweather.support.FrameworkInvalidBehaviorException
import pl.bralavia.funnyweather.support.LApplication
import pl.bralavia.funnyweather.getLocalizedString
import java.util.Arrays
import java.util.concurrent.TimeUnit

object AppUtils2 {

    private const val TAG = "PermissionUtils"

    /**
     * Length of the most recently created toast; it picks the 3500 or 2000 ms window in which an
     * identical text is dropped.
     */
    private var lastToastLength: ToastLength = ToastLength.LENGTH_SHORT

    /**
     * Falls back to LApplication.instance when no context is given.
     */
    fun getAppContext(ctx: Context?): Context = ctx?.applicationContext ?: LApplication.instance

    /**
     * Tries fine before coarse location and counts a permission as held if the result map reports
     * it true or it is currently granted; returns null when neither is held. For example, results
     * {fine=false, coarse=true} with fine not granted give a state whose fine flag is false. The
     * background variant is chosen whenever hasBackgroundLocation holds, which includes every
     * device before Android 10.
     */
    fun getLocationStatus(context: Context, permissionResults: Map<String, Boolean>? = null): LocationState? {
        var selectedPermission: String? = null

        for (p in arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            if (permissionResults?.get(p) == true || isPermissionGranted(context, p)) {
                selectedPermission = p
                break
            }
        }

        if (selectedPermission == null) return null

        val fineLocationPermissionGranted = selectedPermission == Manifest.permission.ACCESS_FINE_LOCATION

        return if (hasBackgroundLocation(context)) {
            BackgroundLocationState(fineLocationPermissionGranted, true)
        }  else {
            ForegroundLocationState(fineLocationPermissionGranted, false)
        }
    }

    /**
     * Before Android 10 only the coarse check matters, giving FOREGROUND or NONE. From Android 10
     * the coarse check still wins first, and the background check is tried only when it fails,
     * giving BACKGROUND.
     */
    fun getLocationRationale(activity: Activity): ExecutionContext {
        if (!isAndroid10OrLater()) {
            return if (activity.check(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                ExecutionContext.FOREGROUND
            } else ExecutionContext.NONE
        }

        if (activity.check(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            return ExecutionContext.FOREGROUND
        }

        if (isAndroid10OrLater() && activity.check(Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
            return ExecutionContext.BACKGROUND
        }

        return ExecutionContext.NONE
    }

    /** Whether location is on and the network or GPS provider can give fixes. */
    fun hasWorkingLocationProvider(context: Context): Boolean {
        val manager = context.getSystemService(LocationManager::class.java) ?: return false
        return LocationManagerCompat.isLocationEnabled(manager) &&
            (manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) || manager.isProviderEnabled(LocationManager.GPS_PROVIDER))
    }

    fun hasBackgroundLocation(context: Context): Boolean {
        // Background location is not a separate permission before Android 10, so it counts as held
        // there.
        if (!isAndroid10OrLater()) return true
        return isPermissionGranted(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
    }

    fun hasLocationPermission(context: Context): Boolean {
        return   isPermissionGranted(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                || isPermissionGranted(context, Manifest.permission.ACCESS_FINE_LOCATION)
    }

    fun hasNotificationPermission(context: Context): Boolean {
        // POST_NOTIFICATIONS is a runtime permission only from Android 13, so earlier versions
        // report true.
        return !isAndroid13OrLater() || isPermissionGranted(context, Manifest.permission.POST_NOTIFICATIONS)
    }

    fun isPermissionGranted(context: Context, permission: String): Boolean =
            ContextServices.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED

    fun makeToastFromResource(ctx: Context?, @StringRes stringId: Int, duration: ToastLength): Toast? {
        val ctx0 = getAppContext(ctx)
        // The string is resolved through the application context, but the original ctx is passed
        // on because makeToastFromText resolves it again.
        return makeToastFromText(ctx, ctx0.getLocalizedString(stringId), duration)
    }

    /**
     * Returns null and creates nothing when the same text was shown within the previous toast's
     * window: 3500 ms after a long toast, 2000 ms after a short one. For example, a short toast at
     * t=0 followed by the same text at t=1500 is dropped, while the same text at t=2100 is
     * created. A different text, or the first toast, is always created and becomes the new
     * reference.
     */
    fun makeToastFromText(ctx: Context?, text: CharSequence, length: ToastLength): Toast? {
        val now = SystemClock.elapsedRealtime()
        if (ToastLength.lastToastText != null
                && (now - ToastLength.lastToastTime) <= when (lastToastLength) {
                    ToastLength.LENGTH_LONG -> 3500L; ToastLength.LENGTH_SHORT -> 2000L
                }) {
            // A dropped duplicate does not update the stored time, so the window stays tied to the
            // toast that was actually created.
            if (text == ToastLength.lastToastText) return null
        }

        ToastLength.lastToastText = text
        ToastLength.lastToastTime = now
        lastToastLength = length
        return Toast.makeText(getAppContext(ctx), text, length.value)
    }

    fun showToastFromResource(ctx: Context?, @StringRes stringId: Int, duration: ToastLength) {
        val ctx0 = getAppContext(ctx)
        // Posting to the main handler makes creation and display run on the main thread whatever
        // thread the caller is on; a null from the duplicate check simply shows nothing.
        LApplication.mainHandler.post { makeToastFromResource(ctx0, stringId, duration)?.show() }
    }

    fun showToastFromText(ctx: Context?, text: String, length: ToastLength) {
        val ctx0 = getAppContext(ctx)
        LApplication.mainHandler.post { makeToastFromText(ctx0, text, length)?.show() }
    }

    /**
     * Does nothing when both foreground and background location are already held. A missing
     * foreground permission is reported, but the flow still continues. With a BACKGROUND rationale
     * the permission dialog is launched. Otherwise the user is sent to this app's details settings
     * page, or to the general settings if that page has no handler, and the failure is reported
     * only if neither opens.
     */
    fun requestBackgroundLocation(activity: Activity, rationale: ExecutionContext,
                                  launcher: PermissionLauncher
    ) {
        if (!hasLocationPermission(activity) || !hasBackgroundLocation(activity)) {
            if (!hasLocationPermission(activity)) {
                Logger.reportException(false, IllegalStateException("Foreground " +
                        "location permission must be obtained before asking for background permission!"))
            }

            if (rationale == ExecutionContext.BACKGROUND) {
                requestPermissions(launcher, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
            } else {
                try {
                    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    // The package URI points the settings screen at this app's own entry.
                    intent.data = Uri.fromParts("package",  activity.packageName, null)
                    activity.startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    Logger.warn(TAG, "requestBkgLocationPerm: no activity for app settings", e)
                    try {
                        activity.startActivity(Intent(Settings.ACTION_SETTINGS))
                    } catch (e: ActivityNotFoundException) {
                        Logger.reportException(false, FrameworkInvalidBehaviorException(
                                "requestBkgLocationPerm: no activity for system settings", e))
                    }
                }

            }
        }
    }

    /**
     * Both are asked for in one launch; getLocationStatus later takes whichever of the two is
     * granted, checking fine first.
     */
    fun requestLocation(launcher: PermissionLauncher) {
        requestPermissions(launcher, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION)
    }

    fun requestNotificationPermission(launcher: ActivityResultLauncher<String>) {
        try {
            launcher.launch(Manifest.permission.POST_NOTIFICATIONS)
        } catch (e: ActivityNotFoundException) {
            Logger.reportException(false, FrameworkInvalidBehaviorException("requestPermission: no activity" +
                    " for permission: ${Manifest.permission.POST_NOTIFICATIONS}", e))
        }
    }

    /**
     * A missing permission activity is reported through Logger with the requested list rather than
     * rethrown.
     */
    fun requestPermissions(launcher: PermissionLauncher, vararg permissions: String) {
        try {
            launcher.launch(arrayOf(*permissions))
        } catch (e: ActivityNotFoundException) {
            Logger.reportException(false, FrameworkInvalidBehaviorException(
                    "requestPermissions: no activity for permissions: ${Arrays.toString(permissions)}", e))
        }
    }

    /**
     * The returned PerfTrace starts timing at once; callers end it with stop or close, for example
     * through use.
     */
    inline fun startTrace(tag: String, traceName: String, unit: TimeUnit? = null) = PerfTrace(
            tag = tag,
            traceName = traceName,
            unit = unit,
            mode = TraceDefaults.defaultMode
    )

    /**
     * Reads the whole body as text, decoding with the Content-Type charset or UTF-8, and a byte
     * order mark in the stream takes precedence over both. use closes the source afterwards. A
     * response without a body yields the four-character string "null", not a Kotlin null.
     */
    fun readResponseBody(response: HttpResponse): String {
        return response.body?.let { responseBody ->
            responseBody.source().use { src ->
                val bodyCharset = responseBody.contentType()?.charset() ?: Charsets.UTF_8
                src.readString(src.bomAwareCharset(bodyCharset))
            }
        } ?: "null"
    }

}
