/*
 * Routes an activity result back into MainActivity according to kind: 0 clears the custom-location
 * prompt flag, 1 handles the location-settings resolution, and any other kind applies a picked
 * location. The result is cast to the type each kind expects, so a mismatched kind throws
 * ClassCastException.
 */
package pl.bralavia.funnyweather.support

import androidx.activity.result.ActivityResult
import app.launcher.ResultCallback
import pl.bralavia.commons.ParcelableEnum
import app.platform.isAndroid13OrLater
import app.jobs.TimeZones
import logging.LogLevel
import app.log.Logger2
import pl.bralavia.funnyweather.AnalyticsHolder
import pl.bralavia.funnyweather.LocationInfo
import reporting.ErrorReporter

class MainActivityResultHandler(
    private val activity: MainActivity,
    private val kind: Int,
) : ResultCallback {

    override fun onResult(result: Any?) {
        val self = this.activity
        when (this.kind) {
            0 -> {
                result as ActivityResult2

                self.customLocationPrompted = false
            }
            1 -> {
                result as ActivityResult

                // Cleared first, so the flag no longer reports a showing prompt whatever the
                // outcome is.
                self.showingLocationSettings = false
                // -1 is Activity.RESULT_OK, meaning the user accepted the settings change, so a
                // refresh is requested with SETTINGS_RESOLVED.
                if (result.resultCode == -1) {
                    Logger2.error("MainActivity", "Fixed loc problems, syncing again!")
                    AnalyticsHolder.instance.logEvent(
                        null,
                        "location_fixed",
                    )
                    TimeZones.requestRefresh(self, LocationInfo.SETTINGS_RESOLVED, self.currentLocation)
                } else {
                    val data = result.data
                    if (data != null) {
                        if (ParcelableEnum::class.java.isAssignableFrom(Exception::class.java)) {
                            throw IllegalArgumentException(
                                "*Parcelable* methods shouldn't be used with ParcelableEnum anymore. " +
                                    Exception::class.java
                            )
                        }
                        // From Android 13 the typed getSerializableExtra overload is used. Older
                        // releases use the untyped one and cast, which yields null when the extra
                        // is missing.
                        val e =
                            if (isAndroid13OrLater()) {
                                data.getSerializableExtra(
                                    "androidx.activity.result.contract.extra.SEND_INTENT_EXCEPTION",
                                    Exception::class.java,
                                )
                            } else {
                                Exception::class.java.cast(
                                    data.getSerializableExtra(
                                        "androidx.activity.result.contract.extra.SEND_INTENT_EXCEPTION",
                                    )
                                )
                            }
                        // A send-intent exception means the settings dialog could not be shown. It
                        // is reported and a refresh still runs, and the return skips the cancel
                        // path below.
                        if (e != null) {
                            ErrorReporter.report(
                                LogLevel.LIBRARY_FAIL,
                                "MainActivity",
                                "showLocationSettingsPrompt: cannot prompt to change location settings",
                                e,
                            )
                            TimeZones.requestRefresh(self, LocationInfo.SETTINGS_RESOLVED, self.currentLocation)
                            return
                        }
                    }
                    // Reached on cancel without a send-intent exception: it is reported as broken
                    // location settings and the location prompt is shown again.
                    ErrorReporter.report(
                        LogLevel.LOCATION_SETTINGS_BROKEN,
                        "MainActivity",
                        "onActivityResult: the user hasn't changed loc settings ",
                    )
                    self.showLocationPrompt("locSettCancel", false)
                }
            }
            else -> {
                result as ActivityResult2

                // Only result code -1 (OK) applies the returned location. Other codes change nothing.
                if (result.resultCode == -1) {
                    // The !! throws if an OK result carries no location.
                    self.setSelectedLocation(result.location!!)
                    val refreshTask =
                        MainActivityResumeRunnable(
                            self,
                            1,
                        )
                    // Until the menu is ready, the refresh waits in pendingActions instead of
                    // running now.
                    if (self.menuReady) {
                        refreshTask.run()
                    } else {
                        self.pendingActions.add(refreshTask)
                    }
                }
            }
        }
    }
}
