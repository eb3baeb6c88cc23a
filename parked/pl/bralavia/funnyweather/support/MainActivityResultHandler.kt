package pl.bralavia.funnyweather.support

import androidx.activity.result.ActivityResult
import app.launcher.ResultCallback
import common.ParcelableEnum
import compat.SdkVersions
import weather.codec.WeatherRawUtils
import issues.LogLevel
import app.log.Logger2
import pl.bralavia.funnyweather.AnalyticsHolder
import pl.bralavia.funnyweather.SyncCause
import reporting.ErrorReporter
import sync.WeatherSync

class MainActivityResultHandler(
    private val activity: MainActivity,
    private val kind: Int,
) : ResultCallback {

    /**
     * kind picks the launcher this callback serves: 0 and the else branch expect ActivityResult2,
     * 1 expects ActivityResult, and any other result type throws ClassCastException.
     */
    override fun onResult(result: Any?) {
        val self = this.activity
        when (this.kind) {
            0 -> {
                result as ActivityResult2

                // This flag is cleared on every result, whatever the result holds.
                self.customLocationPrompted = false
            }
            1 -> {
                result as ActivityResult

                self.showingLocationSettings = false
                // -1 is Activity.RESULT_OK, meaning the settings were changed, so the sync is
                // requested again for the current location.
                if (result.resultCode == -1) {
                    Logger2.error("MainActivity", "Fixed loc problems, syncing again!")
                    WeatherRawUtils.setStringPreference(
                        AnalyticsHolder.instance,
                        null,
                        "location_fixed",
                    )
                    WeatherSync.requestSync(self, SyncCause.LOCATION_SETTINGS, self.currentLocation)
                } else {
                    val data = result.data
                    if (data != null) {
                        if (ParcelableEnum::class.java.isAssignableFrom(Exception::class.java)) {
                            throw IllegalArgumentException(
                                "*Parcelable* methods shouldn't be used with ParcelableEnum anymore. " +
                                    Exception::class.java
                            )
                        }
                        // From Tiramisu on, the typed overload is used. Older releases use the
                        // untyped call and cast, which throws ClassCastException if the extra is
                        // not an Exception.
                        val e =
                            if (SdkVersions.isTiramisuOrNewer()) {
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
                        // If the prompt could not be shown, this reports it, still syncs, and
                        // returns before the unchanged-settings report below.
                        if (e != null) {
                            ErrorReporter.report(
                                LogLevel.LIBRARY_FAIL,
                                "MainActivity",
                                "showLocationSettingsPrompt: cannot prompt to change location settings",
                                e,
                            )
                            WeatherSync.requestSync(self, SyncCause.LOCATION_SETTINGS, self.currentLocation)
                            return
                        }
                    }
                    // Reached on cancel, or when no exception extra came back.
                    ErrorReporter.report(
                        LogLevel.LOCATION_SETTINGS_BROKEN,
                        "MainActivity",
                        "onActivityResult: the user hasn't changed loc settings ",
                    )
                    self.setSelectedLocationPrompt("locSettCancel", false)
                }
            }
            else -> {
                result as ActivityResult2

                // Only position -1 applies the returned location. Other positions change nothing.
                if (result.position == -1) {
                    self.setSelectedLocation(result.location)
                    val refreshTask =
                        MainActivityResumeRunnable(
                            self,
                            1,
                        )
                    // If the menu is not ready yet, the refresh is queued in pendingActions
                    // instead of running now.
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
