/*
 * Suspends until logging setup for this config source is ready, then schedules a periodic cleanup
 * job and logs startup diagnostics about the device and install. The diagnostics are root
 * indicators, the installer package name, the Google Play services version, the standby bucket and
 * the dex compilation mode. The work request is built on the calling coroutine, but enqueueing is
 * posted to the main handler. The root flag and installer name are stored together on
 * app.installInfo before they are logged.
 */
package pl.bralavia.funnyweather

import android.content.pm.PackageManager
import android.os.Build
import androidx.work.Constraints
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import app.platform.getPackageInfoCompat
import app.platform.isAndroid11OrLater as isAtLeastR
import config.ConfigSource
import logging.ErrorType
import app.util4.AppUtils as DurationFormatter
import app.log.Logger2
import pl.bralavia.funnyweather.asyncinit.AsyncInitManager
import pl.bralavia.funnyweather.support.CleanupWorker
import pl.bralavia.funnyweather.support.LApplication
import pl.bralavia.funnyweather.support.WorkEnqueueRunnable
import reporting.ErrorReporter
import app.util.RuntimeInfo
import app.util2.AppUtils
import java.io.File
import java.util.concurrent.TimeUnit

suspend fun ConfigSource.logStartupInfo(app: BaseApplication) {
    // Nothing below runs until AsyncInitManager reports LLOG as initialized for this source.
    AsyncInitManager.awaitInitialized(this, ConfigSource.LLOG)

    // The job repeats every 48 hours (172800000 ms) with a 24-hour flex (86400000 ms). It may run
    // in the last 24 hours of each period, and only when the device is on a network and charging.
    val periodicRequest = PeriodicWorkRequest.Builder(
        CleanupWorker::class.java, 172800000L, TimeUnit.MILLISECONDS,
        86400000L, TimeUnit.MILLISECONDS
    )
        .setConstraints(
            Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .setRequiresCharging(true)
                .build()
        )
        .addTag("CleanupWorker")
        .build()

    // The logged durations repeat the builder's literals, so a change to the interval must be made
    // in both places.
    if (Logger2.isDebugBuild) {
        Logger2.debug(
            "CleanupWorker", "schedulePeriodicWork: enqueuing job; freq: "
                + DurationFormatter.formatDuration(172_800_000L)
                + ", flex: "
                + DurationFormatter.formatDuration(86_400_000L)
        )
    }

    LApplication.mainHandler.post(WorkEnqueueRunnable(app,
        periodicRequest, 0))

    // Test-keys build, a known root package or an su binary
    val tags = Build.TAGS
    // Each rootBinaryPaths entry is joined directly with "su", so it must end with a path separator.
    // Package lookups stop at the first match.
    val isAccessible = (tags != null && tags.contains("test-keys")) || run {
        val packageManager = app.packageManager
        // Any lookup that throws NameNotFoundException counts as not installed.
        AppUtils.rootPackages.any { packageName ->
            try {
                packageManager.getPackageInfoCompat(packageName, 0)
                true
            } catch (ex: PackageManager.NameNotFoundException) {
                false
            }
        } || AppUtils.rootBinaryPaths.any { File(it + "su").exists() }
    }

    val packageManager = app.packageManager
    val installerPackageName = if (isAtLeastR()) {
        try {
            // The lookup uses this fixed package name, not app.packageName. A
            // NameNotFoundException is reported and leaves the installer as null.
            packageManager.getInstallSourceInfo("pl.example.funnyweather.release").installingPackageName
        } catch (ex: PackageManager.NameNotFoundException) {
            ErrorReporter.report(ErrorType.FRAMEWORK_ERROR, "RD", "getPackageInstallerName: ", ex)
            null
        }
    } else {
        @Suppress("DEPRECATION")
        packageManager.getInstallerPackageName("pl.example.funnyweather.release")
    }

    // Without Google Play services this is reported as LIBRARY_FAIL, and the version is logged as
    // "null".
    val gmsServicesVersion = try {
        app.packageManager.getPackageInfoCompat("com.google.android.gms", 0).versionName
    } catch (ex: PackageManager.NameNotFoundException) {
        ErrorReporter.report(
            ErrorType.LIBRARY_FAIL,
            (app as LApplication).tag,
            "onCreate: Running without GMS!"
        )
        null
    }

    InstallInfo(installerPackageName, isAccessible).also { info ->
        app.installInfo = info
        // The cast requires app to be an LApplication, otherwise ClassCastException.
        Logger2.info((app as LApplication).tag, info.describe())
    }

    Logger2.info((app as LApplication).tag, "GMS version: $gmsServicesVersion")

    val standbyBucket = LocaleHelper.getStandbyBucketName(app)
    Logger2.info((app as LApplication).tag, "AppStandby bckt: $standbyBucket")

    val optimizationStatus = RuntimeInfo.getRuntimeCompilationMode()
    // "unknown" means the mode could not be determined, so nothing is logged.
    if (optimizationStatus != "unknown") {
        Logger2.info((app as LApplication).tag, "Dex optimization status: $optimizationStatus")
    }
}
