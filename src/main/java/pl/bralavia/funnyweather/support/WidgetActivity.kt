/*
 * Configuration screen shown when a widget is placed; once location can be used, it returns
 * RESULT_OK with the widget id and requests a time-zone update for the current location. Before
 * the theme is applied, a user who still needs the intro or legal acceptance is sent to
 * IntroActivity instead. If location permission is already held, the screen finishes at once.
 * Otherwise it offers the permission through a snackbar or a direct request, and the toggle and
 * done button lead to picking a location. The widgetAdded flag is set only by finishWithWidgetId,
 * and it decides whether stopping the screen warns that no widget was added.
 */
package pl.bralavia.funnyweather.support

import android.Manifest
import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.ActionBar
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import pl.bralavia.funnyweather.BaseActivity
import pl.bralavia.funnyweather.Location2
import pl.bralavia.funnyweather.LocationInfo
import pl.bralavia.funnyweather.shared.R
import app.theme.AppColors
import app.jobs.TimeZones
import app.util2.AppUtils
import app.util2.AppUtils2
import app.util2.ExecutionContext
import app.util2.LocationState
import app.util2.ToastLength

class WidgetActivity : BaseActivity() {

    override lateinit var coordinator: CoordinatorLayout
    override lateinit var toolbar: Toolbar

    /**
     * Assigned in initContent, and any use before that throws.
     */
    internal lateinit var locationToggle: SwitchCompat
    /**
     * Stays 0 unless the launching intent carries an appWidgetId extra.
     */
    private var appWidgetId = 0
    private var widgetAdded = false
    private val tag: String = "WidgetActivity"
    override fun getScreenTitle(): String {
        return tag
    }

    override fun initContent(bundle: Bundle?) {
        setContentView(R.layout.activity_widget)
        toolbar = findViewById(R.id.toolbar)
        coordinator = findViewById(R.id.main)
        locationToggle = findViewById(R.id.toggle)
        val locationText = findViewById<TextView>(R.id.toggle_text)
        val doneButton = findViewById<AppCompatButton>(R.id.done)
        locationToggle.setOnCheckedChangeListener(WidgetCheckedChangeListener(locationText, this))
        doneButton.setOnClickListener(WidgetDoneClickListener(this))
        checkLocationPermission()
    }

    /**
     * A non-null state means a location was chosen, which completes setup. A null state unchecks
     * the toggle, tells the user a custom location is needed and opens the place picker again.
     */
    override fun onMenuItemChanged(locationState: LocationState?) {
        if (locationState != null) {
            finishWithWidgetId()
        } else {
            locationToggle.setChecked(false)
            AppUtils2.showToastFromResource(this, R.string.must_choose_cust_loc, ToastLength.LENGTH_LONG)
            locationPermissionLauncher.launch(Location2.CURRENT_LOCATION)
        }
    }


    override fun applyAccentTheme(bundle: Bundle?): Boolean {
        val prefs = prefs
        // The theme is applied and true returned only when startIntro is false, no legal
        // acceptance is needed and neither location permission is granted (checkSelfPermission
        // returns 0 for granted). If either permission is held, the screen finishes with the
        // widget id. Otherwise IntroActivity is opened. Both false paths skip theming.
        if (!prefs.getBoolean("startIntro", false)
            && !WeatherUiUtils.needsLegalAcceptance(prefs)
        ) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != 0
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != 0
            ) {
                super.applyAccentTheme(bundle)
                return true
            }
            finishWithWidgetId()
            return false
        }
        startActivity(Intent(this, IntroActivity::class.java))
        return false
    }


    override fun setupActionBar(actionBar: ActionBar) {
        actionBar.setTitle(R.string.lfw_app_name)
    }

    override fun onStop() {
        // Warns whenever the screen stops before finishWithWidgetId has run, for example when the
        // user leaves without completing setup.
        if (!widgetAdded) {
            AppUtils2.showToastFromResource(this, R.string.widget_not_added, ToastLength.LENGTH_LONG)
        }
        super.onStop()
    }

    /**
     * Registered as a field initializer, because the Activity Result API requires registration
     * before the activity is started. A cancelled pick (result code 0) rechecks the toggle, a
     * result carrying its location completes setup, and anything else leaves the screen as it is.
     */
    internal val locationPermissionLauncher = registerForActivityResult(
        PlacePickerContract()
    ) { result: ActivityResult2 ->
        if (result.resultCode == 0) {
            locationToggle.setChecked(true)
        } else if (result.location != null) {
            this@WidgetActivity.finishWithWidgetId()
        }
    }

    fun finishWithWidgetId() {
        // Without extras, the id keeps its earlier value, which starts at 0.
        val extras = intent.extras
        if (extras != null) {
            val appWidgetId = extras.getInt("appWidgetId", 0)
            this.appWidgetId = appWidgetId
        }
        // Set before finish(), so the onStop that follows does not show the not-added toast.
        widgetAdded = true
        TimeZones.requestUpdate(this, LocationInfo.WIDGET_SETTING_CHANGED, Location2.CURRENT_LOCATION)
        val result = Intent()
            .putExtra("appWidgetId", appWidgetId)
        // The host receives the widget id back in the appWidgetId extra.
        setResult(RESULT_OK, result)
        finish()
    }

    override fun setColors(colors: AppColors) {
        super.setColors(colors)
        locationToggle.setThumbTintList(ColorStateList.valueOf(colors.recyclerText))
        AppUtils.applyPrimaryColorDefault(this, colors.accent)
    }

    /**
     * Permission that is already granted ends setup immediately. A FOREGROUND rationale shows a
     * snackbar whose action launches through activityLauncher with code 1. A BACKGROUND rationale
     * together with held permission shows the background-location snackbar and returns. Every
     * other case requests location directly.
     */
    fun checkLocationPermission() {
        if (AppUtils2.hasLocationPermission(this)) {
            finishWithWidgetId()
            return
        }
        val locationRationale = AppUtils2.getLocationRationale(this)
        val serv = activityLauncher
        if (locationRationale === ExecutionContext.FOREGROUND) {
            val snackbar = showSnackbar(
                -1,
                censorship.getCensoredString(this, R.string.location_snackbar)
            )
            snackbar.setAction(
                snackbar.context.getText(R.string.grant_it),
                true,
                LauncherClickListener(serv, 1)
            )
            snackbar.show()
        } else {
            if (locationRationale === ExecutionContext.BACKGROUND && AppUtils2.hasLocationPermission(
                    this
                )
            ) {
                val snackbar = showSnackbar(
                    -1,
                    censorship.getCensoredString(this, R.string.background_location_rationale)
                )
                snackbar.setAction(
                    snackbar.context.getText(R.string.grant_it),
                    true,
                    BackgroundLocationClickListener(serv)
                )
                snackbar.show()
                return
            }
            AppUtils2.requestLocation(serv)
        }
    }

    companion object {
        const val DEFAULT_WIDGET_ID = 0
    }
}
