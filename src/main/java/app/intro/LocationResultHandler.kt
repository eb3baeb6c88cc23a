/*
 * Routes the outcome of one of three location-related launches back into an IntroLocationFragment,
 * with whatLocationMode choosing how the result is read. Each branch does nothing when the
 * fragment has no introActivity. Results advance the intro with goToNextPage, check or reset the
 * auto-location switch, or show a toast. The permission branch starts a coroutine that fetches a
 * location behind a WaitDialog and coordinates with that dialog's callback through
 * locationRequestState, so whichever finishes first decides how the page proceeds.
 */
package app.intro

import android.app.Activity
import android.content.pm.PackageManager
import androidx.activity.result.ActivityResult
import app.compat.ContextServices
import app.core.DialogQueue
import app.dialog.WaitDialog
import reporting.ErrorReporter
import app.launcher.ResultCallback
import androidx.lifecycle.lifecycleScope
import app.location.LocationRequests
import app.location.LocationSuccess
import app.log.Logger2
import logging.LogLevel
import app.util2.ToastLength
import app.util4.ElapsedTimer
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout
import pl.bralavia.funnyweather.Location2
import pl.bralavia.funnyweather.R
import pl.bralavia.funnyweather.support.ActivityResult2
import pl.bralavia.funnyweather.shared.R as SharedR

/**
 * whatLocationMode picks the result type: ActivityResult2 (0), ActivityResult (1) or a permission
 * map (other values). Every mode expects an IntroLocationFragment; a mismatch throws
 * ClassCastException. (BaseActivity reads its own permission results in activityLauncher.)
 */
class LocationResultHandler(
    private val intro_location_fragment: Any,
    private val whatLocationMode: Int,
) : ResultCallback {

    override fun onResult(richResult: Any?) {
        when (whatLocationMode) {
            0 -> {
                richResult as ActivityResult2
                (intro_location_fragment as IntroLocationFragment).run {
                    introActivity?.also {
                        val position = richResult.resultCode
                        // Branches are tried in order, so a held coarse or fine permission wins
                        // over RESULT_CANCELED: a cancelled result with permission already granted
                        // checks the auto switch instead of showing the toast.
                        when {
                            position == Activity.RESULT_OK -> it.goToNextPage()

                            ContextServices.checkSelfPermission(it, "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED
                                    || ContextServices.checkSelfPermission(it, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED ->
                                autoLocationSwitch.setChecked(true)

                            position == Activity.RESULT_CANCELED ->
                                ToastLength.showToastFromResource(it, R.string.choose_either_location_mode, ToastLength.LENGTH_LONG)

                            else -> activity?.also { current ->
                                ToastLength.showToastFromResource(current, SharedR.string.cannot_fetch_location, ToastLength.LENGTH_LONG)
                                // Reached only for result codes other than OK and CANCELED with
                                // neither permission held, and only while the fragment still has
                                // an activity.
                                lastTimeRequested = Location2.CURRENT_LOCATION
                            }
                        }
                    }
                }
            }
            1 -> {
                richResult as ActivityResult
                (intro_location_fragment as IntroLocationFragment).run {
                    introActivity?.also {
                        // Only RESULT_OK counts as fixed settings; any other code is reported and
                        // the auto switch is reset.
                        when (richResult.resultCode) {
                            Activity.RESULT_OK -> {
                                Logger2.info("IntroLocationFragment", "Fixed loc problems")
                                it.goToNextPage()
                            }
                            else -> {
                                ErrorReporter.report(
                                    LogLevel.LOCATION_SETTINGS_BROKEN,
                                    "IntroLocationFragment",
                                    "onActivityResult: The user hasn't changed loc settings"
                                )
                                resetAutoLocationSwitch()
                            }
                        }
                    }
                }
            }
            else -> {
                // The map pairs each requested permission with whether it was granted; an empty
                // map falls to the denied branch because any returns false.
                richResult as Map<String, Boolean>
                (intro_location_fragment as IntroLocationFragment).run {
                    introActivity?.also { c ->
                        // At least one location permission was granted
                        if (richResult.any { it.value }) {
                            // Started before the coroutine is launched, so the minimum display
                            // time below counts from when the grant arrived, not from when the
                            // dialog appeared.
                            val timeout = ElapsedTimer()
                            locationRequestState = LocationRequestState.IN_PROGRESS
                            lifecycleScope.launch {
                                // Bails out before showing anything when the activity reports
                                // itself unusable, leaving the state at IN_PROGRESS.
                                if (c.isUnusable) return@launch
                                // When the dialog invokes this callback it marks the request
                                // TIMED_OUT and advances the page; the coroutine checks that state
                                // afterwards so the page is not advanced twice.
                                val dialog = WaitDialog(c, false, {
                                    locationRequestState = LocationRequestState.TIMED_OUT
                                    c.goToNextPage()
                                }).apply {
                                    titleRes = SharedR.string.location_fetching
                                    tag = "IntroLocationFragment"

                                    show()
                                }
                                DialogQueue.setAlertTarget(helper, dialog)
                                try {
                                    // Caps the fetch plus the minimum wait at 16384 ms; running
                                    // over throws TimeoutCancellationException into the catch
                                    // below.
                                    withTimeout(16384L) {
                                        val location = LocationRequests.requestActive(c.applicationContext!!)
                                        // Keep the dialog visible for a minimal time
                                        timeout.awaitElapsed(4096L)
                                        dialog.dismiss()

                                        // Any result other than LocationSuccess counts as a
                                        // failure.
                                        val failed = location !is LocationSuccess
                                        // Rechecked after the suspensions, since the activity may
                                        // be gone or the dialog's callback may already have timed
                                        // out and moved on.
                                        val current = introActivity ?: return@withTimeout
                                        if (locationRequestState == LocationRequestState.TIMED_OUT) return@withTimeout
                                        locationRequestState = LocationRequestState.DONE
                                        if (failed) {
                                            // A failed fetch hands over to resolveLocationSettings
                                            // instead of advancing.
                                            resolveLocationSettings()
                                        } else {
                                            current.goToNextPage()
                                        }
                                    }
                                } catch (e: TimeoutCancellationException) {
                                    // A TIMED_OUT state here means the dialog callback already
                                    // advanced the page, so this returns to avoid a second
                                    // goToNextPage.
                                    if (locationRequestState == LocationRequestState.TIMED_OUT) return@launch
                                    locationRequestState = LocationRequestState.TIMED_OUT
                                    Logger2.warn("IntroLocationFragment", "locPermRequestLauncher: location timeout")
                                    dialog.dismiss()
                                    c.goToNextPage()
                                }
                            }
                        } else {
                            ErrorReporter.report(
                                LogLevel.NO_LOCATION_PERM,
                                "IntroLocationFragment",
                                "locPermRequestLauncher: location denied"
                            )
                            resetAutoLocationSwitch()
                            // Only when no custom_llocation is saved does a pending auto-switch
                            // request show the no-location toast; clearing autoSwitchPending keeps
                            // that toast to one showing.
                            if (prefs.getString("custom_llocation", null) == null) {
                                if (autoSwitchPending) {
                                    ToastLength.showToastFromResource(c, SharedR.string.intro_no_location_error, ToastLength.LENGTH_LONG)
                                    autoSwitchPending = false
                                }
                                resetAutoLocationSwitch()
                            }
                        }
                    }
                }
            }
        }
    }
}
