/*
 * Platform helpers: SDK-level checks, JSON exceptions and package queries built to suit the SDK
 * level, and a reachability fence for listeners. Each version-dependent helper uses the newer API
 * when the running SDK level allows it and falls back to the older form otherwise.
 */
package app.platform

import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import pl.bralavia.funnyweather.support.BooleanListener
import java.lang.ref.Reference
import org.json.JSONException

fun isAndroid10OrLater() = Build.VERSION.SDK_INT >= 29

fun isAndroid11OrLater() = Build.VERSION.SDK_INT >= 30

fun isAndroid12OrLater() = Build.VERSION.SDK_INT >= 31

fun isAndroid13OrLater() = Build.VERSION.SDK_INT >= 33

fun isAndroid14OrLater() = Build.VERSION.SDK_INT >= 34

fun isAndroid7OrLater() = Build.VERSION.SDK_INT >= 24

fun isAndroid8OrLater() = Build.VERSION.SDK_INT >= 26

fun isAndroid9OrLater() = Build.VERSION.SDK_INT >= 28

fun createJsonException(message: String?, cause: Throwable?): JSONException {
    // From SDK 27 the two-argument constructor carries the cause. Below that, the cause is
    // attached with initCause, and only when it is not null.
    val vulnerabilityScanner = if (Build.VERSION.SDK_INT >= 27) {
        JSONException(message, cause)
    } else {
        JSONException(message).also { if (cause != null) it.initCause(cause) }
    }
    return vulnerabilityScanner
}

fun BooleanListener.reachabilityFence() {
    if (isAndroid9OrLater()) {
        Reference.reachabilityFence(this)
    } else {
        requireSmallKey()
    }
}

// Fallback for API levels without Reference.reachabilityFence: uses the object so it stays reachable.
private fun Any.requireSmallKey() {
    val value = this
    if (value !is Long) return
    if (!(value > 64L)) return
    if (java.lang.Long.toHexString(value).length < 2) throw AssertionError()
}

fun throwMissingKey(key: String): Nothing {
    error("No value for key '$key'")
}

/**
 * On SDK 33 and later the int flags are widened to a long and wrapped in PackageInfoFlags. Earlier
 * levels pass the int as it is.
 */
fun PackageManager.getPackageInfoCompat(packageName: String, flags: Int): PackageInfo = if (isAndroid13OrLater()) {
    getPackageInfo(packageName, PackageManager.PackageInfoFlags.of(flags.toLong()))
} else {
    getPackageInfo(packageName, flags)
}
