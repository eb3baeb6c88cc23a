package app.intro

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.IntentSenderRequest
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.activity.result.contract.ActivityResultContracts
import app.init.PulseRotation.rotateView
import app.compat.ContextServices
import app.core.DialogQueue
import logging.LogLevel
import app.log.Logger2
import app.numeric.MutableInt
import app.prefs.BooleanPreference
import reporting.ErrorReporter
import app.theme.AppColors
import app.ui.SwitchColors
import app.util4.AppUtils as ColorUtils
import app.ui.applySwitchColors
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsStatusCodes
import com.google.android.gms.location.Priority
import kotlinx.coroutines.tasks.await
import pl.bralavia.funnyweather.Location2
import pl.bralavia.funnyweather.R
import pl.bralavia.funnyweather.support.LApplication
import pl.bralavia.funnyweather.support.PlacePickerContract

/**
 * Intro page where the user enables automatic location or picks a place manually; it advances once
 * either one is set up.
 */
class IntroLocationFragment : IntroFragment() {

    /** the page icon */
    lateinit var imageView: ImageView

    /** the root layout of the fragment */
    lateinit var constraintLayout: ConstraintLayout

    /** the title text view */
    lateinit var titleTv: TextView

    /** the description text view */
    lateinit var descriptionTv: TextView

    /** enable auto location switch */
    lateinit var autoLocationSwitch: SwitchCompat

    /** the label between switches */
    lateinit var orTextView: TextView

    /** the switch to manually input location */
    lateinit var custLocationSwitch: SwitchCompat

    /** the location fetch started once a location permission is granted */
    var locationRequestState: LocationRequestState? = null

    /** the location slot the place picker was last opened for */
    var lastTimeRequested: Location2? = null

    /** set while the views are restored, when the switches' restored states run their listeners */
    var restoring: Boolean = false

    val helper                                                  = DialogQueue()

    /** set when the auto location switch was turned on by the fragment itself */
    var autoSwitchPending: Boolean                              = false

    /** opens place picker for manual location selection */
    val permissionLauncher                                      =
        registerForActivityResult(PlacePickerContract(0),
            LocationResultHandler(this, 0)::onResult
        )

    /** opens location settings Dialog */
    val resolutionLauncher                                      =
        registerForActivityResult(ActivityResultContracts.StartIntentSenderForResult(),
            LocationResultHandler(this, 1)::onResult
        )

    /**
     * Results of this request are routed to LocationResultHandler with index 2, next to the place
     * picker (0) and the settings dialog (1).
     */
    val locationPermissionLauncher                              =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions(),
            LocationResultHandler(this, 2)::onResult
        )

    /** the current page of the tutorial */
    override val rootFragment: IntroPage                        = IntroPage.LOCATION

    /**
     * The colors are stored before the readiness check, so they are kept even when the views can't
     * be tinted yet.
     */
    override fun setColors(colors: AppColors) {
        accessibilityHelper.pendingColors = colors
        if (!accessibilityHelper.ready) return

        val appBar = colors.appBar
        titleTv.setTextColor(appBar)
        imageView.setColorFilter(appBar)
        descriptionTv.setTextColor(appBar)

        val primary = colors.primary
        // The switch background comes from the primary color: dark colors are scaled in brightness
        // by 2.1, others are lightened by 1.2.
        val switchBackground =
            if (ColorUtils.isDarkColor(primary))
                 ColorUtils.scaleBrightness(2.1f, primary)
            else ColorUtils.lightenColor(1.2f, primary)

        val tint = SwitchColors(appBar,
            colors.recyclerText, switchBackground
        )

        // Both switches share one tint so they look the same.
        autoLocationSwitch.applySwitchColors(tint)
        custLocationSwitch.applySwitchColors(tint)

        orTextView.setTextColor(appBar)
    }

    override fun loadSettings() {
        rotateView(10.0f,
            MutableInt(8), imageView)
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              icicle: Bundle?): View {
        // The layout root must be a ConstraintLayout or this cast throws. It is not attached here
        // because the fragment returns it.
        val self = inflater.inflate(R.layout.intro_location_page,
            container, false
        ) as ConstraintLayout

        constraintLayout = self
        restoring = icicle != null

        imageView = self.findViewById(R.id.intro_location_icon)
        titleTv   = self.findViewById(R.id.intro_location_title)
        descriptionTv = self.findViewById(R.id.intro_location_description)

        autoLocationSwitch =
            self.findViewById(R.id.intro_auto_location_switch)
        orTextView =
            self.findViewById(R.id.intro_or_tv)
        custLocationSwitch =
            self.findViewById(R.id.intro_manual_location_switch)

        // Listeners are set only after every view is bound, so a callback never sees an unset
        // lateinit field. Index 0 is the manual switch, 1 the auto switch.
        custLocationSwitch.setOnCheckedChangeListener(LocationSwitchListener(this, 0))
        autoLocationSwitch.setOnCheckedChangeListener(LocationSwitchListener(this, 1))

        return self
    }

    /**
     * Goes to the next page when location is already set up,
     * otherwise turns the auto location switch on.
     */
    override fun onReady() {
        // Without an attached activity there is nothing to advance, so neither the flag nor the
        // switch changes.
        val activity = introActivity ?: return
        if (isInteractive()) {
            activity.goToNextPage()
            return
        }
        // The flag is set before checking the switch because setting isChecked runs the listener
        // right away, and the listener needs to see the change came from here.
        autoSwitchPending = true
        autoLocationSwitch.isChecked = true
    }

    /**
     * Attempts to resolve the location settings.
     * A user is prompted to change their
     * location settings via dialog.
     */
    suspend fun resolveLocationSettings() {
        val activity = introActivity
            ?: return /* don't continue if no activity is attached */

        // The accurate-location preference only chooses the priority sent with the settings check.
        val priority =
            if (!BooleanPreference.ACCURATE_LOCATION.isEnabled(prefs)) {
                Priority.PRIORITY_BALANCED_POWER_ACCURACY
            } else Priority.PRIORITY_HIGH_ACCURACY

        // This request is only used to check the settings, with a 512 ms interval.
        val request =
            LocationRequest.Builder(priority,
                512L
            )
            .build()

        val settingsRequest =
            LocationSettingsRequest.Builder()
                .addLocationRequest(request)
                .build()

        // await() throws ApiException when the check fails, so every non-OK outcome is handled in
        // the catch block.
        try {
            LocationServices.getSettingsClient(activity)
                .checkLocationSettings(settingsRequest)
                .await()

            // all good
            Logger2.log("IntroLocationFragment", "All location " +
                "settings seem to be OK!")
            activity.goToNextPage()

        } catch (exception: ApiException) {
            // Branches that return leave the auto switch on. Every other outcome falls through to
            // resetAutoLocationSwitch below.
            when (exception.statusCode) {
                CommonStatusCodes.SUCCESS
                    -> {
                    Logger2.log("IntroLocationFragment", "All location " +
                        "settings seem to be OK!")
                    return activity.goToNextPage()
                }

                // If the exception can't be resolved it is rethrown into the inner catch and
                // reported, and the switch is then reset.
                LocationSettingsStatusCodes.RESOLUTION_REQUIRED
                    -> {
                    try {
                        // prompt user for a change
                        val exception = (exception as? ResolvableApiException)
                            ?: throw exception

                        val intent = exception.resolution
                        // get the intent to resolve location settings
                        val settings =
                            IntentSenderRequest.Builder(intent)
                                .build()
                        // Returning here keeps the switch on while the dialog is open. Its result
                        // arrives through LocationResultHandler index 1.
                        return resolutionLauncher
                            .launch(settings)

                    } catch (throwable: Exception) {
                        // unexpected failures are logged as well
                        val expected =
                            (throwable is ApiException)
                                || (throwable is ActivityNotFoundException)

                        // ApiException and ActivityNotFoundException are only sent to
                        // ErrorReporter. Anything else is also passed to reportException.
                        if (!expected) {
                            Logger2.reportException(true,
                                throwable)
                        }

                        ErrorReporter.report(LogLevel.LOCATION_SETTINGS_BROKEN,
                            "IntroLocationFragment", "Cannot " +
                                "prompt the user to change location settings; activity failed",
                            throwable
                        )
                    } // handling internal exceptions
                }

                8502 -> {
                    // status settings are unavailable
                    ErrorReporter.report(LogLevel.LOCATION_SETTINGS_BROKEN,
                        "IntroLocationFragment", "Cannot " +
                            "prompt the user to change location settings; settings unavailable", exception
                    )
                }

                else -> {
                    // unknown status
                    ErrorReporter.report(LogLevel.LOCATION_SETTINGS_BROKEN,
                        "IntroLocationFragment", "Location " +
                                "settings status unknown: " + exception.statusCode, exception
                    )
                }
            } // handling different status codes

            // we should reset the auto location switch
            resetAutoLocationSwitch()
        } // handling the exception
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        // The switches' restored states have been applied, and their listeners run, by now.
        restoring = false
    }

    /** Asks for the location permissions; the result arrives through LocationResultHandler index 2. */
    fun setAutoLocation() {
        locationPermissionLauncher.launch(arrayOf(
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION))
    }

    /** Opens the place picker for the location; its result arrives through LocationResultHandler index 0. */
    fun setCustomLocation() {
        lastTimeRequested = Location2.CURRENT_LOCATION
        permissionLauncher.launch(Location2.CURRENT_LOCATION)
    }

    /** Whether location is already set up, automatically or manually. */
    override fun isInteractive(): Boolean {
        // With auto location on, either the coarse or the fine permission is enough. With it off,
        // any non-null stored manual place counts.
        return if (BooleanPreference.AUTO_LOCATE_SWITCH.isEnabled(prefs)) {
            // auto location needs at least one of the location permissions
            val application = LApplication.instance
            // True only when both permissions are missing.
            val notGiven =
                ((ContextServices.checkSelfPermission(application,
                Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED)
                && (ContextServices.checkSelfPermission(application,
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED))

            !notGiven
        } else {
            // in case the switch is disabled
            // we just need to check for the manual place
            prefs.getString("custom_llocation", null) != null
        }
    }

    /**
     * Unchecks the auto location switch
     * while an activity is attached
     */
    fun resetAutoLocationSwitch() {
        // guard the activity state
        introActivity ?: return

        // Unchecking runs the switch listener the same way a user toggle would.
        autoLocationSwitch.isChecked = false
    }

    override val animationDelay: Long
        get() = 256L

}
