/*
 * Main weather screen. It hosts a two-page pager of current conditions and the week forecast, with
 * tabs, a toolbar menu, a floating button shown for saved cities and a navigation drawer. It turns
 * sync errors into location-permission, location-settings, custom-location, connectivity or
 * snackbar UI. Setup runs in applyAccentTheme first: the intro redirect, restoring the selected
 * location and registering locationCallback with SyncReceiver. initContent then builds the views
 * and pager and restores weather from saved state or from CacheRegistry. The flags uiLocked,
 * hourlyDiscoveryShowing, showingLocationSettings and uiMessageScheduled stop maybeHandleUiMessage
 * from starting a new UI message while any of them is set.
 */
package pl.bralavia.funnyweather.support

import android.Manifest
import android.content.Intent
import android.content.IntentFilter
import android.content.res.ColorStateList
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.SystemClock
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.MarginLayoutParams
import android.view.Window
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.ActionBar
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.app.ActivityOptionsCompat
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.util.Pair
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import java.lang.reflect.Field
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await
import org.json.JSONException
import pl.bralavia.funnyweather.b.LException
import pl.bralavia.funnyweather.b.UnreachableStatementError
import pl.bralavia.funnyweather.lson.LSerialDetectedException
import pl.bralavia.funnyweather.AnalyticsHelper
import pl.bralavia.funnyweather.AnalyticsLogger
import pl.bralavia.funnyweather.BannerAdActivity
import pl.bralavia.funnyweather.FetchTrigger
import pl.bralavia.funnyweather.LRuntimeException
import pl.bralavia.funnyweather.Location2
import pl.bralavia.funnyweather.LocaleHelper
import pl.bralavia.funnyweather.LocationInfo
import pl.bralavia.funnyweather.R
import pl.bralavia.funnyweather.RemoteConfigHandler
import pl.bralavia.funnyweather.asyncinit.AsyncInitManager as AsyncInit
import pl.bralavia.funnyweather.cards.CardTtsHost
import pl.bralavia.funnyweather.cards.CardsSpeaker
import pl.bralavia.funnyweather.cards.TtsWrapper
import pl.bralavia.funnyweather.llocation.LLocation
import pl.bralavia.funnyweather.miscdata.MainActivityWeather
import pl.bralavia.funnyweather.shared.R as SharedR
import pl.bralavia.funnyweather.snackbar.SnackbarBaseLayout
import pl.bralavia.funnyweather.update.Arguments
import pl.bralavia.funnyweather.update.SyncError
import pl.bralavia.funnyweather.update.SyncType
import app.log.Logger2
import app.prefs.BooleanPreference
import app.util2.AppUtils
import app.util2.AppUtils2
import app.util2.BackgroundLocationState
import app.util2.BitmapDrawableWrapper
import app.util2.CacheRegistry
import app.util2.CutoutHelper
import app.util2.ExecutionContext
import app.util2.ForegroundLocationState
import app.util2.LocationState
import app.util2.MenuItems
import app.util2.PerfTrace
import app.util2.ToastLength
import app.util2.TypedKey
import app.util4.AppUtils as AppUtilsV6
import reporting.ErrorReporter as ErrorLog
import app.core.DialogQueue
import app.theme.AppColors
import app.weather.fragments.BaseWeatherFragment
import app.weather.fragments.CurrentWeatherFragment
import app.weather.fragments.WeekFragment
import app.receiver.CityDeletedReceiver
import app.location.LLocationService
import app.location.LLocationSerial
import config.ConfigSource
import app.jobs.TimeZones
import app.reward.RewardedAdManager
import app.billing.ProStatus
import app.billing.ProStatusRewarded
import app.billing.Paid
import app.platform.isAndroid12OrLater
import app.platform.isAndroid7OrLater
import app.dialog.DialogBuilder
import prompt.Prompt
import app.init.ProcrastinatorStore
import app.consent.PromptType
import app.consent.ProcrastinatorLambda
import app.consent.MessageManager
import app.consent.ConsentHost
import app.consent.SettingsMarker
import updates.AppUpdateHolder
import reporting.ErrorReporter
import logging.LogLevel
import app.sync.SyncReceiver
import app.serial.LSerialDecoder
import app.lson.LsonObject
import org.json.JSONObject
import app.dialog.OnDialogButtonListener
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem
import app.util3.AppWidgets
import app.compat.getParcelableCompat
import app.core.check
import app.launcher.PermissionRequest
import snackbar.internal.Snackbar

/**
 * Implements SettingsMarker and ConsentHost. ConsentHost is satisfied through consentPending and
 * onConsentFinished below.
 */
class MainActivity : BannerAdActivity(), SettingsMarker, ConsentHost {
    override fun getScreenTitle(): String = logTag


    /**
     * Set by requestLocationPermission before it starts any permission or rationale UI, and
     * cleared only by onMenuItemChanged. While it is true, handleWeatherError skips all three of
     * its location error branches.
     */
    @JvmField
    var locationUiShowing = false
    /**
     * Set once forceShowCustomLocationDialog has run on this instance. From then on
     * showLocationPrompt returns at once, so the picker or dialog is offered at most once per
     * activity instance.
     */
    internal var customLocationPrompted = false

    /**
     * All four conditions must hold. Before both dataReady and viewsReady are set, or while
     * hourlies is empty (for example right after a forced refresh clears it), the screen counts as
     * having no data.
     */
    fun hasWeatherData(): Boolean {
        return dataReady && viewsReady && weather.currentWeather != null && weather.hourlies.isNotEmpty()
    }
    fun isWeatherFresh(): Boolean {
        // The timestamp is compared against elapsedRealtime, so it only works if weather.timestamp
        // comes from the same clock. For example, timestamp 1,000,000 and now 1,500,000 gives
        // 500,000 ms, which is below the 540,000 ms limit, so the data is fresh.
        return hasWeatherData() && SystemClock.elapsedRealtime() - weather.timestamp < WEATHER_TTL_MILLIS
    }

    /**
     * Decides whether location access must be requested and which kind of UI to use. It returns
     * early if the app is blocked, if background access is already granted, or if only foreground
     * access is granted and no feature needs background access.
     */
    internal fun requestLocationPermission() {
        if (app.isBlocked()) return
        val grantedPerm = AppUtils2.getLocationStatus(this, null)
        when (grantedPerm) {
            is BackgroundLocationState -> return
            is ForegroundLocationState -> {
                // Foreground-only access is enough unless the persistent notification, the
                // morning/evening notifications or a home-screen widget need background access.
                if (!BooleanPreference.NOTIF_SWITCH_PERSISTENT.isEnabled(prefs)
                    && !AppUtils.hasNotificationSwitchEnabled(prefs)
                    && !AppWidgets.hasWidgets(this)
                ) { return }
            }
            else -> {}
        }

        // The rationale state and the granted state together choose one of three branches below.
        val rationalePerm = AppUtils2.getLocationRationale(this)
        Logger2.warn(TAG, "checkAndRequestLocationPerm: grantedPerm=$grantedPerm, rationale=$rationalePerm")

        // Set before any UI is started so handleWeatherError skips its location branches
        // meanwhile; onMenuItemChanged clears it.
        locationUiShowing = true

        // No rationale to show and nothing granted at all: the plain system permission request is
        // launched.
        if (rationalePerm == ExecutionContext.NONE && grantedPerm == null) {
            AppUtils2.requestLocation(activityLauncher)
        } else if (rationalePerm != ExecutionContext.FOREGROUND && grantedPerm != null) {
            val callback = BkgLocDialogCallback(this, rationalePerm, activityLauncher)
            val msgDialog = LocaleHelper.makeBkgLocRationaleDialog(this, prefs, rationalePerm, activityLauncher, TAG, callback)
            if (msgDialog != null) DialogQueue.enqueue(dialogQueue, msgDialog)
        } else
            if (isInForeground) {
                lifecycleScope.launch {
                    // The fully qualified name picks the package-level suspend function rather
                    // than this member of the same name, which would otherwise recurse.
                    pl.bralavia.funnyweather.support.requestLocationPermission(
                        this@MainActivity,
                        PermissionRequest(activityLauncher, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
                    )
                }
            }
    }

    /**
     * Shows a one-time prompt that points at the hourly toolbar action. The prompt's discovery
     * count is cleared first, on every call, even when one of the guards below then returns.
     */
    fun maybeShowHourlyDiscovery() {
        ProcrastinatorStore.loadUpdateInfo().clearCount(PromptType.HOURLY_DISCOVERY)

        // Set by openHourlyActivity, so the prompt never appears once the user has opened the
        // hourly screen.
        if (prefs.getBoolean("hourly_discovered", false)) return
        if (hourlyDiscoveryShowing) return
        if (!menuReady) return
        if (isDestroyed) return

        // Without hourly data there is nothing to discover yet. hourlyPending records that the
        // prompt was wanted, and a later call resets it.
        if (weather.hourlies.isEmpty()) {
            hourlyPending = true
            return
        }
        hourlyPending = false


        val iconItem = getMenuItem(R.id.menu_hourly)
        val toolbarView = toolbar
        // Expects the toolbar's third child to be the action menu view. Any other layout makes the
        // cast fail and the prompt is skipped silently.
        val actionMenu = toolbarView.getChildAt(2) as? ViewGroup ?: return
        val anchor = actionMenu.getChildAt(if (currentLocation == Location2.CURRENT_LOCATION) 1 else 2) ?: return // default loc: share, cust loc: share, delete

        // A menu item without an icon also skips the prompt, before hourlyDiscoveryShowing is set,
        // so a later call can try again.
        val iconDrawable = iconItem.icon ?: return
        val bmp = AppUtils.toBitmapDrawable(iconDrawable, resources)
        val tintedBmp = BitmapDrawableWrapper(bmp)

        // Set before show() so that maybeHandleUiMessage holds back other UI messages while the
        // prompt is visible.
        hourlyDiscoveryShowing = true
        val colors = themeDelegate.colors
        val textColor = colors.onPrimary
        val prompt = Prompt(this)
        prompt.apply {
                setTarget(anchor)
                // The primary colour with its alpha scaled by 94 is used as the backdrop;
                // focalColor 0 leaves the focal circle fully transparent.
                backgroundColor = AppUtilsV6.scaleAlpha(94f, colors.primary)
                focalColor = 0
                primaryText = getTextRes(SharedR.string.hourly_discovery_primary)
                secondaryText = getTextRes(SharedR.string.hourly_discovery_secondary)
                captureTouch = true

                this.iconDrawable = tintedBmp

                // The secondary text is a contrast-adjusted variant of onPrimary, so it stands
                // apart from the primary text drawn in plain onPrimary.
                secondaryTextColor = AppUtils.adjustBrightnessForContrast(textColor)
                primaryTextColor = textColor

                stateListener = MainActivityDrawerListener(this@MainActivity, 1)
                show()
            }

        AnalyticsLogger.instance.logDiscovery("hourly")
    }

    internal lateinit var messageManager: MessageManager
    internal lateinit var drawer: NavigationDrawer
    public override lateinit var toolbar: Toolbar
    lateinit var viewPager: ViewPager2

    public override lateinit var coordinator: CoordinatorLayout
    var currentFragment: CurrentWeatherFragment? = null
    var secondaryFragment: WeekFragment? = null

    /**
     * Set to 2 by initContent when the restored weather was produced for a different app language
     * than the current one.
     */
    internal var weatherMismatchState = 0
    /**
     * True while a consent form is shown; maybeHandleUiMessage does nothing while it is set.
     */
    internal var uiLocked = false

    /** A shown consent form locks the UI messages (uiLocked) until it is dismissed. */
    override var consentPending: Boolean
        get() = uiLocked
        set(value) {
            uiLocked = value
        }

    /** The next UI message may follow once the consent form was dismissed. */
    override fun onConsentFinished() {
        maybeHandleUiMessage()
    }

    /**
     * Backs getScreenTitle, so the screen title reported to the base class is the log tag.
     */
    private val logTag = TAG

    /**
     * Kept so that onDestroy can detach locationCallback from the same SyncReceiver it was added
     * to.
     */
    private var locationUpdates: SyncReceiver? = null

    internal lateinit var tabLayout: TabLayout


    /**
     * Nullable views and fragments: code that reads them must allow for them not being attached
     * yet.
     */
    var bannerHost: RatingView? = null
    var activeFragment: BaseWeatherFragment? = null

    /**
     * The button is shown only for a saved city (not the current location) while the
     * current-weather page is active.
     */
    private fun updateFabVisibility() {
        // Can be called before initContent has assigned fab, for example from refreshWeather, so
        // the lateinit check avoids an exception.
        if (!::fab.isInitialized) return
        val shouldBeVisible = currentLocation != Location2.CURRENT_LOCATION && activeFragment is CurrentWeatherFragment
        // Returns when the visibility already matches, so show() and hide() are not re-run on
        // every refresh.
        if ((fab.visibility == View.VISIBLE) == shouldBeVisible) return
        if (shouldBeVisible) fab.show() else fab.hide()
    }

    /**
     * Registered with SyncReceiver in applyAccentTheme and removed in onDestroy. It must stay the
     * same instance for the removal to match.
     */
    internal val locationCallback = WeatherRefreshHandler(this)

    lateinit var fab: FloatingActionButton

    lateinit var weather: MainActivityWeather

    /**
     * Mirrored into the companion's selectedLocation by setSelectedLocation. Its ordinal is what
     * onSaveInstanceState stores.
     */
    var currentLocation: Location2 = Location2.CURRENT_LOCATION

    /**
     * Activity-result launchers have to be registered while the activity is being created (before
     * STARTED), so they are created at field initialisation.
     */
    private val locationPicker =
        registerForActivityResult(PlacePickerContract(), MainActivityResultHandler(this, 0)::onResult)

    private val settingsResolutionLauncher =
        registerForActivityResult(ActivityResultContracts.StartIntentSenderForResult(), MainActivityResultHandler(this, 1)::onResult)

    /**
     * Also saved in onSaveInstanceState, so a settings resolution in progress is not launched a
     * second time after recreation.
     */
    internal var showingLocationSettings = false

    /**
     * Called when the location UI has finished, with the resulting location state or null. It
     * releases the handleWeatherError guard before deciding anything else.
     */
    public override fun onMenuItemChanged(locationState: LocationState?) {
        locationUiShowing = false
        // Fresh data needs no refresh, whatever the permission outcome was.
        if (isWeatherFresh()) return

        // A non-null state means access is now available, so a refresh is requested and tagged
        // PERMISSION_GRANTED.
        if (locationState != null) {
            TimeZones.requestRefresh(this, LocationInfo.PERMISSION_GRANTED, currentLocation)
            return
        }
        // Access was refused or cancelled. The user is only pushed toward a custom location when
        // no cached location exists to fall back on.
        if (LLocationService.readCachedLocation() == null)
            showLocationPrompt("permReqCancel", false)
    }

    private val cityDeletedReceiver = CityDeletedReceiver(this)
    internal val permissionLauncher2 =
        registerForActivityResult(PlacePickerContract(), MainActivityResultHandler(this, 2)::onResult)

    /** Opens the place picker for the first saved-city slot (city1..city7) that is still free. */
    internal fun addNewLocation() {
        // Scans slots 1 to 7 in order. For example, with city1 and city2 stored, slot 3 is chosen;
        // with all seven taken, nothing is launched.
        val slot = (1..7).firstOrNull { prefs.getString(Location2.custom(it).prefKey, null) == null } ?: return
        permissionLauncher2.launch(Location2.custom(slot))
    }


    /**
     * Asks Play services whether the device location settings satisfy a request of the chosen
     * priority. When they do not and the problem can be resolved, it launches the system
     * resolution dialog.
     */
    suspend fun showGmsLocSettings() {
        if (showingLocationSettings) {
            Logger2.warn(TAG, "showGmsLocSettings: already showing")
            return
        }
        try {
            // 102: balanced power accuracy, 100: high accuracy
            val priority = if (!BooleanPreference.ACCURATE_LOCATION.isEnabled(prefs)) 102 else 100
            // Built only to describe the needed accuracy for the settings check; no updates are
            // requested here. The second argument is the interval in milliseconds.
            val request = LocationRequest.Builder(priority, 512L).build()
            val settingsRequest = LocationSettingsRequest.Builder().addLocationRequest(request).build()
            val task = LocationServices.getSettingsClient(this).checkLocationSettings(settingsRequest)
            // await turns a failed check into a thrown exception, so the catch block handles every
            // failure case.
            task.await()
            Logger2.warn(TAG, "All location settings seem to be OK!")
            TimeZones.requestRefresh(this, LocationInfo.SETTINGS_RESOLVED, currentLocation)
        } catch (e: Exception) {
            // Anything other than ApiException is reported and then falls through to the refresh
            // at the end of the catch block.
            if (e !is ApiException) {
                Logger2.reportException(true, e)
            } else {
                when (e.statusCode) {
                    6 -> {
                        ErrorReporter.report(LogLevel.LOCATION_SETTINGS_BROKEN, TAG, "showGmsLocSettings: RESOLUTION_REQUIRED", e)
                        if (e is ResolvableApiException) {
                            // Checked again because the check at the top ran before the suspension
                            // at await, and another call may have started a resolution since then.
                            if (showingLocationSettings) {
                                Logger2.warn(TAG, "showGmsLocSettings: already showing; " + e.message, e)
                                return
                            }
                            // Set before launching, and the function returns without requesting a
                            // refresh. The result handler is left to take over from here.
                            showingLocationSettings = true
                            val pendingIntent = e.resolution
                            val intentSender = pendingIntent.intentSender
                            settingsResolutionLauncher.launch(IntentSenderRequest.Builder(intentSender).build())
                            return
                        }
                        // A resolution status that cannot be resolved is reported, then falls
                        // through to the refresh below like the other statuses.
                        Logger2.reportException(false, LRuntimeException("Got RESOLUTION_REQUIRED, but not ResolvableApiException", e))
                    }
                    8502 -> ErrorReporter.report(LogLevel.LIBRARY_FAIL, TAG, "showGmsLocSettings: SETTINGS_CHANGE_UNAVAILABLE", e)
                    else -> ErrorReporter.report(LogLevel.LIBRARY_BUG, TAG, "showGmsLocSettings: status unknown: ${e.statusCode}", e)
                }
            }
            // Every failure that does not launch the resolution dialog still requests a refresh,
            // so a weather sync follows whatever the settings outcome was.
            TimeZones.requestRefresh(this, LocationInfo.SETTINGS_RESOLVED, currentLocation)
        }
    }

    /**
     * Sets both the process-wide forcedCustomLocation and this instance's customLocationPrompted,
     * then opens the place picker. allowAuto only chooses which explanatory toast is shown.
     */
    private fun forceShowCustomLocationDialog(reason: String, allowAuto: Boolean) {
        // Companion field, shared by every MainActivity instance in the process, that makes later
        // prompts show the explanatory dialog instead.
        forcedCustomLocation = true
        customLocationPrompted = true

        AppUtils2.showToastFromResource(
            this, if (allowAuto) SharedR.string.location_service_failed else SharedR.string.must_choose_cust_loc, ToastLength.LENGTH_LONG
        )

        Logger2.info(TAG, "forceShowCustLocDialog: $reason")
        locationPicker.launch(Location2.CURRENT_LOCATION)
    }

    override fun populateMenu(menu: Menu) {
        menuInflater.inflate(R.menu.menu_main, menu)
    }
    override fun onSetupViews() {
        drawer = NavigationDrawer(this)
    }

    /**
     * Label and unit id used by the banner ad base class.
     */
    private val hourlyTag = "ban_main"
    override val adLabel: String get() = hourlyTag
    override val adUnitId: String get() = "ca-app-pub-0000000000000000/0000000000"

    override fun onCustomStateChanged(state: Int) {
        super.onCustomStateChanged(state)
        // Adds the navigation bar height to the current bottom margin on every call, rather than
        // setting a fixed value.
        fab.layoutParams = (fab.layoutParams as MarginLayoutParams).also {
            it.bottomMargin += AppUtilsV6.getNavigationBarHeight(this)
        }
    }

    /**
     * True when maybeShowHourlyDiscovery was called before any hourly data existed.
     */
    var hourlyPending = false
    /**
     * Shows a snackbar unless a visible one has higher priority. For example, a previous priority
     * of 3 and a new one of 1 marks the new snackbar dropped and returns it without setting its
     * priority, while equal priorities go through.
     */
    suspend fun padSnackbarLayout(textId: Int, duration: Int, priority: Int): Snackbar {
        val previous = snackbar
        val snackbar = showSnackbar(duration, getTextRes(textId))
        if (previous != null && previous.priority > priority) {
            snackbar.dropped = true
            return snackbar
        }
        snackbar.priority = priority
        // Extra bottom padding is only added in portrait with a navigation bar, and not in
        // multi-window mode (or on Android versions before 7, which have no multi-window mode).
        if (AppUtilsV6.isPortrait(this) && AppUtilsV6.hasNavigationBar(this))
            if (!isAndroid7OrLater() || !isInMultiWindowMode) {
                val layout: SnackbarBaseLayout = snackbar.view
                val hasCutout = CutoutHelper.applyInsets(false, this)
                // Adds 24 dp more when applyInsets reports a cutout. For example, a 48 px
                // navigation bar plus 72 px for 24 dp adds 120 px to the existing bottom padding.
                val cutoutPadding = (if (hasCutout) AppUtilsV6.dpToPx(this, 24) else 0)

                val newPadding = cutoutPadding + AppUtilsV6.getNavigationBarHeight(this)

                layout.setPadding(layout.paddingLeft, layout.paddingTop, layout.paddingRight, layout.paddingBottom + newPadding)
            }

        return snackbar
    }


    /**
     * Prevents a second handler coroutine from being launched; this class never resets it.
     */
    internal var uiMessageScheduled = false
    /**
     * Starts the UI message handler on the lifecycle scope unless a consent form, the hourly
     * prompt, the location-settings resolution or an already scheduled message is in the way.
     */
    private fun maybeHandleUiMessage() {
        if (uiLocked) return
        if (hourlyDiscoveryShowing) return
        if (showingLocationSettings) return
        if (uiMessageScheduled) return
        // Set before launch, so a call made while the coroutine is starting does not schedule a
        // second one.
        uiMessageScheduled = true
        lifecycleScope.launch(CoroutineName("MainActivity.maybeHandleUiMessage")) {
            UiMessageHandler(this@MainActivity).handle()
        }
    }

    lateinit var appBarLayout: AppBarLayout

    /**
     * Reset on each onResume.
     */
    private var weatherUpdated = false
    internal var dataReady = false
    internal var viewsReady = false


    internal var hourlyDiscoveryShowing = false

    fun handleWeatherError(errorCode: SyncError) {
        // Errors arriving after the activity has become unusable are dropped, so no UI is built
        // for a dead screen.
        if (isUnusable) return
        // Some branches only act while the activity is in the foreground, since the user would not
        // see the UI otherwise.
        val fromUser = this.isInForeground

        when (errorCode) {
            // The dialog is queued rather than shown, so it waits behind any dialogs already in
            // dialogQueue.
            SyncError.FATAL_EXCEPTION -> DialogBuilder(this).apply {
                title = "WTF!?"
                message(SharedR.string.weather_api_problem)
                positiveText(SharedR.string.ok)
                positiveCallback = DialogButtonListener(this@MainActivity, 5)
                DialogQueue.enqueue(dialogQueue, this)
            }

            SyncError.NETWORK_UNAVAILABLE -> {
                if (fromUser) {
                    lifecycleScope.launch {
                        connectionCheck(this@MainActivity)
                    }
                }
            }

            // Unlike NETWORK_UNAVAILABLE, a provider failure runs the connection check even when
            // the activity is not in the foreground.
            SyncError.PROVIDER_FAILURE -> {
                lifecycleScope.launch { connectionCheck(this@MainActivity) }

            }

            SyncError.LOCATION_SETTINGS -> {
                if (locationUiShowing) {
                    Logger2.warn(TAG, "handleWeatherErrorImpl: got loc settings err, but showing loc ui, skipping")
                    return
                }
                // With permission already granted, the fault lies in the device settings, so the
                // Play services settings check follows the toast; without it, permission is
                // requested first.
                if (hasLocationPermission()) {
                    AppUtils2.showToastFromResource(this, SharedR.string.location_service_failed, ToastLength.LENGTH_LONG)
                    lifecycleScope.launch {
                        showGmsLocSettings()
                    }
                } else
                    requestLocationPermission()
            }

            SyncError.BROKEN_LOCATION -> {
                if (locationUiShowing) {
                    Logger2.warn(TAG, "handleWeatherErrorImpl: got loc broken err, but showing loc ui, skipping")
                    return
                }
                // A broken location with permission granted leads to the custom-location prompt
                // and allows the automatic option; without permission, access is requested
                // instead.
                if (hasLocationPermission()) {
                    showLocationPrompt("weather: $errorCode", true)
                } else
                    requestLocationPermission()
            }

            SyncError.MISSING_PERMISSION -> {
                if (locationUiShowing) {
                    Logger2.warn(TAG, "handleWeatherErrorImpl: got loc perm err, but showing loc ui, skipping")
                    return
                }

                Logger2.warn(TAG, "onWeatherRefresh: error: $errorCode")
                requestLocationPermission()
            }

            // Both errors are only logged, and shown as an error snackbar while the activity is in
            // the foreground.
            SyncError.PROVIDER_ELEMENT_FAILURE, SyncError.DOWNLOAD_IN_PROGRESS -> {

                Logger2.warn(TAG, "onWeatherRefresh: error: $errorCode")
                if (fromUser) {
                    lifecycleScope.launch {
                        with(ErrorSnackbarCoroutine(this@MainActivity)) { invoke() }
                    }
                }
            }
        }
    }

    /**
     * Either coarse or fine access counts, so approximate-only permission is enough to pass.
     */
    private fun hasLocationPermission(): Boolean =
        ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED

    /**
     * Opens the hourly screen and marks the hourly feature as discovered first, so the discovery
     * prompt stops even if the fragment turns out not to be ready.
     */
    internal fun openHourlyActivity() {
        prefs.edit().putBoolean("hourly_discovered", true).apply()

        val fragment = currentFragment
        if (fragment == null) {
            Logger2.reportException(false, IllegalStateException("Fragment not ready yet"))
            return
        }

        val curColor = themeDelegate.colors.primary

        // The shared-element transition is only used when the theme's primary colour equals the
        // partly_cloudy colour; any other theme starts the activity plainly.
        if (curColor != ContextCompat.getColor(this, R.color.partly_cloudy)) {
            startActivity(HourlyActivity.createIntent(this, weather.hourlies, -1 , false, 0, currentLocation))
            navigateHome()
            return
        }

        // Each pair maps a view to a transition name. The status bar background, the temperature
        // card and the app bar must carry the same names in the target screen to be animated
        // across.
        val optionsPairs = arrayOf<Pair<View, String>>(
            Pair(findViewById<View>(android.R.id.statusBarBackground), "android:status:background"),
            Pair(fragment.tempCard, "cvtemp"),
            Pair(appBarLayout, "appbar"),
        )
        val options = ActivityOptionsCompat.makeSceneTransitionAnimation(this, *optionsPairs)
        val intent = HourlyActivity.createIntent(this, weather.hourlies, -1 , false, 0, currentLocation)
        // toBundle can return null, in which case the activity starts without transition options.
        options.toBundle()?.let { startActivity(intent, it) } ?: startActivity(intent)
        navigateHome()
    }

    /**
     * Updates the companion field, this instance and both fragments, so all of them agree on the
     * shown location.
     */
    internal fun setSelectedLocation(newLocation: Location2) {
        selectedLocation = newLocation
        currentLocation = newLocation
        currentFragment?.locationType = newLocation
        secondaryFragment?.locationType = currentLocation
    }
    fun setSnackbarMargin(newBottomMargin: Int) {
        val layoutParams = viewPager.layoutParams as MarginLayoutParams
        // Stored as a negative margin: a snackbar height of 120 px gives -120, which extends the
        // pager 120 px below its usual bottom edge.
        layoutParams.bottomMargin = -newBottomMargin
        viewPager.requestLayout()
    }
    /**
     * Syncs the floating button and the delete menu item with currentLocation, and with force also
     * starts a new sync. fix is passed on as isCityAdded.
     */
    internal fun refreshWeather(force: Boolean, fix: Boolean) {
        updateFabVisibility()

        // Menu items exist only after the menu is inflated; calling this earlier is reported
        // rather than crashing.
        if (menuReady) {
            getMenuItem(R.id.menu_remove_custom_location).run {
                val custom = currentLocation != Location2.CURRENT_LOCATION
                setEnabled(custom)
                isVisible = custom
            }
        } else Logger2.reportException(false, IllegalStateException("No menu items"))
        if (force) {
            // Clearing hourlies makes hasWeatherData false until the new sync fills it, so
            // isWeatherFresh cannot report the old data as fresh.
            weather.hourlies.clear()
            TimeZones.enqueue(this, Arguments(SyncType.SYNC, LocationInfo.ACTIVITY, currentLocation, isCityAdded = fix))
        }
    }


    /**
     * Builds the screen's views. It runs after applyAccentTheme has set the location, the
     * SyncReceiver registration and messageManager.
     */
    override fun initContent(savedInstanceState: Bundle?) {
        val locale = LocaleHelper.getAppLanguage(this)

        // Starts with an empty weather object (timestamp 0, no current weather, room for 50 hourly
        // entries) so weather is always initialised, even if nothing is restored below.
        weather = MainActivityWeather(0L, locale, ArrayList(50), null)

        val intent = intent
        // Opening from a widget or notification switches to the current location and empties both
        // caches. This also discards any weather stashed by a previous instance in onDestroy.
        if (intent != null && intent.getBooleanExtra("com.example.funnyweather.extra.current_location", false)) {
            setSelectedLocation(Location2.CURRENT_LOCATION)
            CacheRegistry.mainCache.clear()
            CacheRegistry.auxCache.clear()
        }

        val openWeekFragment = intent.getBooleanExtra("com.example.funnyweather.extra.PAGE_WEEK", false)

        setContentView(R.layout.activity_main)

        coordinator = findViewById(R.id.coordinator)
        tabLayout = findViewById(R.id.tab_layout)
        viewPager = findViewById(R.id.pager)

        val adapter = SettingsPagerAdapter(this)
        viewPager.adapter = adapter
        // Keeps both pages alive so that switching tabs does not recreate either fragment.
        viewPager.offscreenPageLimit = 2

        // The tab configuration callback is empty, so the mediator only keeps tab selection and
        // pager position in sync.
        val mediator = TabLayoutMediator(tabLayout, viewPager) { _, _ -> }
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                when (tab.position) {
                    1 -> AnalyticsLogger.instance.logEvent(null, "DailyForecastFragment")
                    else -> AnalyticsLogger.instance.logEvent(null, "CurrentFragment")
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
        mediator.attach()

        if (openWeekFragment) {
            viewPager.setCurrentItem(1)
        }

        toolbar = findViewById(R.id.toolbar)
        appBarLayout = findViewById(R.id.appbar)

        var restored: MainActivityWeather? = null

        // Saved instance state takes priority; the cache is only consulted when nothing was saved.
        if (savedInstanceState != null) {
            restored = getParcelableCompat(
                savedInstanceState, "com.example.funnyweather.extra.WEATHER", MainActivityWeather::class.java
            )
        }

        if (restored == null) {
            // remove() consumes the cached weather, so it restores at most one new instance.
            restored = CacheRegistry.mainCache.remove(TypedKey("MainActivity_weather", MainActivityWeather::class.java)) as MainActivityWeather?
        }

        if (restored != null) {
            val locale0 = LocaleHelper.getAppLanguage(this)
            // Weather built for another language is not used; the empty weather stays and
            // weatherMismatchState records the mismatch.
            if (restored.language !== locale0) {
                weatherMismatchState = 2
            } else {
                weather = restored
            }
        }

        // Unregistered in onDestroy with the same receiver instance.
        LocalBroadcastManager.getInstance(this).registerReceiver(cityDeletedReceiver, cityDeletedFilter)

        val adsEnabled = app.areAdsEnabled()
        bannerAd = findViewById(R.id.adView)
        if (adsEnabled) {
            // The banner is loaded 4096 ms later rather than during setup.
            mainHandler.postDelayed(::loadBannerAd, 4096L)
        }

        fab = findViewById(R.id.main_fab)
        AppUtils.setFabBehavior(fab)
        fab.setOnClickListener(FabClickListener(this, 0))
        // Only below Android 12 does back refresh the drawer's city items. This callback takes the
        // place of the default back handling there.
        if (!isAndroid12OrLater())
            onBackPressedDispatcher.addCallback(object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    drawer.refreshCityItems(false, true)
                }
            })

        // Runs again now that fab is assigned, since earlier calls returned early at the
        // isInitialized check.
        updateFabVisibility()
    }

    /**
     * The first time in the process (forcedCustomLocation false) this goes straight to the place
     * picker. After that, an explanatory dialog is queued, which a new instance can reach because
     * customLocationPrompted is per instance while forcedCustomLocation is not.
     */
    fun showLocationPrompt(reason: String, showAutomatic: Boolean) {
        if (customLocationPrompted) return
        if (forcedCustomLocation) {

            val hasProvider = AppUtils2.hasWorkingLocationProvider(this)

            DialogBuilder(this).apply {
                title(SharedR.string.dont_blame_it_on_me)
                val msgId = if (hasProvider) SharedR.string.no_working_location else SharedR.string.no_location
                message(msgId)

                positiveText(SharedR.string.custom_loc)
                negativeText(SharedR.string.piss_off)
                // Not cancelable, so the user must pick one of the buttons.
                cancelable = false

                negativeCallback = DialogButtonListener(this@MainActivity, 6)

                positiveCallback = OnDialogButtonListener { _, _ -> forceShowCustomLocationDialog(reason, false) }

                // The neutral auto-locate button is offered only when no working provider was
                // found and the coarse-location check passes.
                if (!hasProvider && this@MainActivity.check(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    neutralText(SharedR.string.pref_title_auto_locate)
                    neutralCallback = DialogButtonListener(this@MainActivity, 7)
                }
                DialogQueue.enqueue(dialogQueue, this)
            }
        } else
            forceShowCustomLocationDialog(reason, showAutomatic)
    }

    /**
     * A Paid status with ads off only refreshes the drawer item. A rewarded status refreshes it
     * after 220 ms. Any other status, including null, preloads a rewarded ad and runs the startup
     * lambda.
     */
    fun handleUiEvent(event: ProStatus?) {
        if (event is Paid && !app.areAdsEnabled()) {
            drawer.updateRewardedItem()
            return
        }
        if (event is ProStatusRewarded) {
            mainHandler.postDelayed({ drawer.updateRewardedItem() }, 220L)
            return
        }
        lifecycleScope.launch {
            RewardedAdManager.preloadAd(this@MainActivity)
        }

        lifecycleScope.launch {
            MainActivityStartupLambda(this@MainActivity).invoke()
        }
    }

    /**
     * Only shows a snackbar when asked to and a message resource is given; it stays for 8000 ms.
     */
    override fun onPermissionResult(show: Boolean, messageRes: Int?) {
        if (show && messageRes != null) {
            showSnackbar(8000, getTextRes(messageRes)).show()
        }
    }

    override fun onMenuWrapped(menu: MenuItems?) {
        drawer.refreshCityItems(false, false)
    }

    fun onProStatusChanged(isPro: Boolean) {
        drawer.updateRewardedItem()
        if (isPro) {
            toolbar.setSubtitle(R.string.premium)
        } else {
            toolbar.subtitle = null
        }
    }

    /**
     * Uses the same conditions as padSnackbarLayout but adds only the navigation bar height, with
     * no cutout allowance.
     */
    override fun onSnackbarLayout(params: MarginLayoutParams, snackbarView: View) {
        if (AppUtilsV6.isPortrait(this) && AppUtilsV6.hasNavigationBar(this))
            if (!isAndroid7OrLater() || !isInMultiWindowMode) {

            snackbarView.setPadding(snackbarView.paddingLeft, snackbarView.paddingTop, snackbarView.paddingRight, snackbarView.paddingBottom + AppUtilsV6.getNavigationBarHeight(this))
            }
    }

    /**
     * Runs before initContent. Returning false after starting the intro skips the rest of setup,
     * including the call to super.
     */
    override fun applyAccentTheme(savedInstanceState: Bundle?): Boolean {
        AsyncInit.schedule(ConfigSource.PROCRASTINATOR, ProcrastinatorLambda(applicationContext))
        if (Logger2.isDebugBuild) Logger2.debug("SubscriptionPriceChange", "initialize")

        // Window features must be requested before any content view is set, so this has to run
        // before initContent's setContentView.
        requestWindowFeature(Window.FEATURE_ACTIVITY_TRANSITIONS)
        requestWindowFeature(Window.FEATURE_CONTENT_TRANSITIONS)

        // Either a pending intro or legal terms that still need acceptance send the user to the
        // intro instead of this screen.
        if (prefs.getBoolean("startIntro", false) || WeatherUiUtils.needsLegalAcceptance(prefs)) {
            startActivity(Intent(this, IntroActivity::class.java))
            return false
        }

        appUpdates = AppUpdateHolder(this)

        if (savedInstanceState != null) {
            // Restores the resolution flag and the location ordinal under the same keys
            // onSaveInstanceState writes; without saved state the companion's selectedLocation is
            // applied again.
            showingLocationSettings = savedInstanceState.getBoolean("com.example.funnyweather.extra.mShowingLocationSettingsDialog")
            val d = savedInstanceState.getInt("com.example.funnyweather.extra.current_city", 0)

            setSelectedLocation(Location2.fromOrdinal(d))
        } else {
            setSelectedLocation(selectedLocation)
        }
        // Registered here and removed in onDestroy, so this instance receives sync results for its
        // whole lifetime.
        locationUpdates = SyncReceiver.get(this).also { it.addReceiver(locationCallback) }
        messageManager = MessageManager(prefs)

        super.applyAccentTheme(savedInstanceState)
        return true
    }

    override fun setupActionBar(ab: ActionBar) {
        ab.setTitle(getTextRes(SharedR.string.lfw_app_name))
    }

    internal lateinit var appUpdates: AppUpdateHolder

    override fun onCreate(savedInstanceState: Bundle?) {
        PerfTrace("MainActivity", "onCreate").use {
            super.onCreate(savedInstanceState)
        }
    }


    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replacing the stored intent lets onStart read the new intent's error code instead of the
        // old one.
        setIntent(intent)
        if (intent.getBooleanExtra("com.example.funnyweather.extra.current_location", false)) {
            setSelectedLocation(Location2.CURRENT_LOCATION)
            CacheRegistry.mainCache.clear()
            CacheRegistry.auxCache.clear()
        }
    }

    override fun onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(cityDeletedReceiver)

        if (::weather.isInitialized) {
            // Stashes the current weather so the next instance can take it from the cache in
            // initContent when it has no saved state.
            CacheRegistry.mainCache[TypedKey("MainActivity_weather", MainActivityWeather::class.java)] = weather
        }

        locationUpdates?.removeReceiver(locationCallback)
        // Flushes the dialog queue before the activity goes away.
        DialogQueue.flush(dialogQueue)
        super.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putBoolean("com.example.funnyweather.extra.mShowingLocationSettingsDialog", showingLocationSettings)
        // Only the location's ordinal is saved; applyAccentTheme turns it back into a Location2
        // with fromOrdinal.
        outState.putInt("com.example.funnyweather.extra.current_city", currentLocation.ordinal)

        if (::weather.isInitialized) {
            // The weather is stored as a Parcelable, which initContent reads back under the same
            // key before falling back to the cache.
            outState.putParcelable("com.example.funnyweather.extra.WEATHER", weather)
        }
        super.onSaveInstanceState(outState)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val handled = when (item.itemId) {
            R.id.menu_share -> {
                MenuClickListener(this, 0).invoke()
                true
            }
            R.id.menu_hourly -> {
                openHourlyActivity()
                true
            }
            // Navigates home before deleting. Deleting the current location is reported and hides
            // the item instead.
            R.id.menu_remove_custom_location -> {
                navigateHome()
                when (currentLocation) {
                    Location2.CURRENT_LOCATION -> {
                        Logger2.reportException(false, IllegalStateException("Attempt to delete current location"))
                        item.setVisible(false).setEnabled(false)
                    }
                    else -> {
                        AnalyticsLogger.instance.logEvent(
                            AnalyticsHelper.bundleOrNull("index_$currentLocation"),
                            "delete_cust_loc"
                        )
                        // Enqueues the MIGRATE_LOC sync for the city being removed, then switches
                        // to the current location and updates the menu without a forced sync.
                        TimeZones.enqueue(this, Arguments(SyncType.MIGRATE_LOC, LocationInfo.ACTIVITY, currentLocation))
                        Logger2.info(TAG, "removeCurrentLocation: removed @$currentLocation")
                        setSelectedLocation(Location2.CURRENT_LOCATION)
                        refreshWeather(false, false)
                    }
                }
                true
            }
            R.id.speak -> {
                val fragment = currentFragment
                if (fragment != null) {
                    // The cards are read in this order: condition, phenomenon (only when visible),
                    // temperature, wind. The ttsProvider result is expected to be a TtsWrapper,
                    // since it is cast to one.
                    val cards = ArrayList<CardTtsHost>(4)
                    cards.add(fragment.condCard)
                    if (fragment.phenomenonCard.visibility == View.VISIBLE) cards.add(fragment.phenomenonCard)
                    cards.add(fragment.tempCard)
                    cards.add(fragment.windCard)

                    CardsSpeaker.speakCards(cards, (fragment.ttsProvider.invoke() as TtsWrapper).ttsHelper, "CurrentFragment")
                    true
                } else {
                    false
                }
            }
            else -> super.onOptionsItemSelected(item)
        }

        return handled
    }


    override fun onResume() {
        super.onResume()
        RemoteConfigHandler.fetchRemoteConfig(FetchTrigger.MAIN_ACTIVITY)
        mainHandler.post(MainActivityResumeRunnable(this, 0))
        // Cleared each time the activity resumes.
        weatherUpdated = false
    }

    override fun onStart() {
        Logger2.info(TAG, "onStart")
        appUpdates.check()
        // Postponed before super.onStart so the enter transition can wait until the content is
        // ready.
        postponeEnterTransition()
        super.onStart()
        AnalyticsLogger.instance.logEvent(
            null,
            when (viewPager.currentItem) {
                0 -> "CurrentFragment"
                1 -> "DailyForecastFragment"
                else -> "unknown"
            }
        )

        // A frozen activity reports and stops before error handling or dialogs run.
        if (isUnusable) {
            ErrorReporter.report(LogLevel.ACTIVITY_GONE, TAG, "onStart: frozen")
            return
        }

        var error: SyncError? = null
        val intent = intent
        if (intent != null) {
            val errorsVals = SyncError.entries.toTypedArray()
            var errorCode = -1
            try {
                // The extra is removed once read, so the same error is not handled again on the
                // next onStart. The value is used as an index into SyncError.entries; for example,
                // 0 selects the first entry and -1 means there is no error.
                errorCode = intent.getIntExtra("pl.bralavia.funnyweather.extra.errorCode", -1)
                intent.removeExtra("pl.bralavia.funnyweather.extra.errorCode")
            } catch (e: RuntimeException) {
                ErrorLog.log(e)
            }

            if (errorCode >= 0) error = errorsVals[errorCode]
        }
        if (error != null) {
            handleWeatherError(error)
        }

        // Flushes queued dialogs once error handling has queued anything it needs.
        DialogQueue.flush(dialogQueue)
        maybeHandleUiMessage()
        mainHandler.post(MainActivityResumeRunnable(this, 3))
    }

    override fun setColors(colors: AppColors) {
        super.setColors(colors)
        // The unselected tab text is onPrimary lightened by a factor of 1.6; the selected tab uses
        // plain onPrimary.
        tabLayout.setTabTextColors(AppUtilsV6.lightenColor(1.6f, colors.onPrimary), colors.onPrimary)
        tabLayout.setBackgroundColor(colors.primary)
        tabLayout.setSelectedTabIndicatorColor(colors.accent)
        val pager = viewPager
        // The edge-effect colour is set through the pager's inner RecyclerView only below Android
        // 12. A missing field is reported rather than crashing.
        if (!isAndroid12OrLater()) {
            try {
                AppUtils.setEdgeEffectColor(recyclerViewOf(pager), colors.primary)
            } catch (e: NoSuchFieldException) {
                Logger2.reportException(true, e)
            }
        }

        drawer.applyColors(colors)

        // Tints the floating button background with the accent colour and its icon with onAccent,
        // so the icon stays readable on that background.
        fab.backgroundTintList = ColorStateList.valueOf(colors.accent)
        DrawableCompat.setTint(fab.drawable, colors.onAccent)
    }

    // ViewPager2 keeps its RecyclerView in a private field; walks up the class hierarchy to find it.
    private fun recyclerViewOf(pager: ViewPager2): RecyclerView {
        var clazz: Class<*> = ViewPager2::class.java
        // The first lookup failure is kept, so when the hierarchy runs out that exception is
        // thrown rather than the last one.
        var lastEx: ReflectiveOperationException? = null
        while (true) {
            val field: Field
            try {
                field = clazz.getDeclaredField("mRecyclerView")
            } catch (ex: ReflectiveOperationException) {
                if (lastEx == null) lastEx = ex
                // When no superclass remains, the loop ends by throwing; otherwise it retries one
                // level higher.
                clazz = clazz.superclass ?: throw (lastEx ?: ex)
                continue
            }
            try {
                // setAccessible comes first, which is why an IllegalAccessException afterwards is
                // treated as unreachable.
                field.isAccessible = true
                return field[pager] as RecyclerView
            } catch (ex: IllegalAccessException) {
                throw UnreachableStatementError(ex)
            } catch (ex: ClassCastException) {
                // A field holding something other than a RecyclerView is reported as a reflection
                // failure, with the cast error as its cause.
                throw ReflectiveOperationException(
                    "Invalid value of the field 'mRecyclerView' called on '${ViewPager2::class.java}'.", ex
                )
            }
        }
    }

    companion object {
        private const val TAG = "MainActivity"

        /**
         * Opens the current location (widget and notification taps); with [openWeek] it starts on
         * the week page, as under day details and for the evening notification about tomorrow.
         */
        @JvmStatic
        fun createIntent(context: android.content.Context, openWeek: Boolean): Intent =
            Intent(context, MainActivity::class.java)
                .putExtra("com.example.funnyweather.extra.current_location", true)
                .putExtra("com.example.funnyweather.extra.PAGE_WEEK", openWeek)
        /**
         * 540,000 ms, that is 9 minutes, after which isWeatherFresh treats the data as stale.
         */
        private const val WEATHER_TTL_MILLIS = 540_000L

        @JvmField
        var forcedCustomLocation = false

        @JvmField
        val cityDeletedFilter = IntentFilter("pl.bralavia.funnyweather.action.city_deleted")

        @JvmField
        var selectedLocation: Location2 = Location2.CURRENT_LOCATION

        @JvmStatic
        fun addCityItem(mPrefs: SharedPreferences, locations: ArrayList<PrimaryDrawerItem>, preferenceName: String, cardId: Long) {
            val json = mPrefs.getString(preferenceName, null)
            val loc = if (json != null) {
                try {
                    val lson = LsonObject(JSONObject(json))
                    LLocation(lson)
                } catch (e: Exception) {
                    // This exception signals the serial format rather than bad data, so the
                    // payload it carries is decoded instead.
                    if (e is LSerialDetectedException) {
                        val serial = LLocationSerial()
                        LSerialDecoder.decode(e.serialIn, serial, false)
                        serial.toLLocation()
                    } else if (e is JSONException || e is LException) {
                        ErrorReporter.report(LogLevel.BROKEN_DATA, "LLocation", "deserialize: ", e)
                        null
                    } else
                        throw e
                }
            } else null

            if (loc != null) locations.add(PrimaryDrawerItem().apply {
                // A location without a name gets an empty title; the item's identifier is the card
                // id, not the location.
                withName(loc.name ?: "")
                identifier = cardId
            })

        }
    }
}
