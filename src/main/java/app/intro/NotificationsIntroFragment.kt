/*
 * Drives the notifications page of the intro. On first creation it switches the persistent,
 * morning and evening notification preferences off. A switch then turns all three on together, and
 * a pin-widget button is offered where the system reports pin requests as supported. Leaving the
 * page goes through onReady, which may first ask for the notification permission; that result, and
 * the switch itself, can chain into a background location request, whose result always moves the
 * activity on. The proceed flag, set by onReady and cleared by onDismissed, is what isInteractive
 * reports.
 */
package app.intro

import android.Manifest
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.drawable.AnimatedVectorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.activity.result.contract.ActivityResultContracts
import app.util4.AppUtils.isDarkColor
import app.util4.AppUtils.lightenColor
import app.util4.AppUtils.scaleBrightness
import app.common.applyColors
import app.platform.isAndroid10OrLater
import app.platform.isAndroid8OrLater
import app.prefs.BooleanPreference
import checks.Checks
import app.theme.AppColors
import app.ui.SwitchColors
import app.util2.AppUtils
import app.util2.ExecutionContext
import app.util2.AppUtils2.getLocationRationale
import app.util2.AppUtils2.hasNotificationPermission
import app.util2.AppUtils2.requestBackgroundLocation
import app.util2.AppUtils2.requestNotificationPermission
import app.ui.applySwitchColors
import pl.bralavia.funnyweather.NotificationChannelInfo
import pl.bralavia.funnyweather.R
import pl.bralavia.funnyweather.LocaleHelper
import pl.bralavia.funnyweather.support.IntroActivity

class NotificationsIntroFragment : IntroFragment() {
    override val rootFragment = IntroPage.NOTIFICATIONS
    private lateinit var titleTv: TextView
    private lateinit var imageView: ImageView
    private lateinit var descriptionTv: TextView
    internal lateinit var notificationsSwitch: SwitchCompat
    private lateinit var andTv: TextView
    private lateinit var widgetButton: AppCompatButton
    private lateinit var description2Tv: TextView
    private lateinit var bellAnim: AnimatedVectorDrawable
    /**
     * Set by a widget button click and restored from saved state in onCreateView.
     */
    internal var addingWidget = false

    /**
     * Runs whatever the user answered. needsBackgroundLocation is checked without force, so this
     * chains to requestLocation only when the preferences and persistent channel call for
     * location; otherwise the page advances.
     */
    private val notificationPermissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) {
        val activity = introActivity ?: return@registerForActivityResult
        if (needsBackgroundLocation(activity, false)) {
            requestLocation(activity)
        } else {
            activity.goToNextPage()
        }
    }

    /**
     * Advances the page after any outcome, granted or denied, if the activity is still attached.
     */
    private val locationPermissionLauncher = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
        introActivity?.goToNextPage()
    }

    override fun isInteractive() = proceed
    /**
     * isInteractive reports this flag, and only onReady sets it to true.
     */
    internal var proceed = false
    /**
     * True once the notification preferences have been reset for this fragment; it is saved so a
     * recreated fragment keeps the user's later choice instead of resetting again.
     */
    private var prefsOverridden = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // Throws NullPointerException when introActivity is null, so the fragment must already be
        // attached.
        val ctx = introActivity!!

        // A restored state without the overridden flag means the reset never happened, so it is
        // done now. With the flag, the saved preferences, possibly changed by the switch, are left
        // alone.
        if (savedInstanceState != null) {
            if (!savedInstanceState.getBoolean("pl.bralavia.funnyweather.extra.PREFS_OVERRIDDEN")) {
                setNotificationPrefs(false)
            }
            prefsOverridden = true
            addingWidget =
                savedInstanceState.getBoolean("pl.bralavia.funnyweather.extra.ADDING_WIDGET")
        } else {
            setNotificationPrefs(false)
            prefsOverridden = true
        }

        val layout = inflater.inflate(R.layout.intro_fragment_notifications, container, false)
                as ConstraintLayout

        bellAnim =
            ContextCompat.getDrawable(ctx, R.drawable.avd_notifications_bell) as AnimatedVectorDrawable

        titleTv = layout.findViewById(R.id.notifications_title)
        imageView = layout.findViewById(R.id.image)
        imageView.setImageDrawable(bellAnim)
        descriptionTv = layout.findViewById(R.id.notifications_description)
        notificationsSwitch = layout.findViewById(R.id.notifications_switch)
        andTv = layout.findViewById(R.id.add_widget_text)
        widgetButton = layout.findViewById(R.id.add_widget)
        description2Tv = layout.findViewById(R.id.description2)

        // Pin requests exist only from Android 8. Before that, or when the manager reports no
        // support, the button and its lead-in text are hidden.
        val canRequestWidget = when {
            !isAndroid8OrLater() -> false
            else -> (ContextCompat.getSystemService(ctx, AppWidgetManager::class.java)
                ?: Checks.noSystemService(ctx, AppWidgetManager::class.java))
                .isRequestPinAppWidgetSupported
        }
        if (canRequestWidget) {
            widgetButton.setOnClickListener {
                addingWidget = true
            }
        } else {
            andTv.visibility = View.GONE
            widgetButton.visibility = View.GONE
        }

        // The switch starts from the persistent channel's state, not from the preferences that
        // were just reset to false.
        notificationsSwitch.isChecked =
            AppUtils.isChannelActive(NotificationChannelInfo.PERSISTENT, ctx, false)
        notificationsSwitch.setOnCheckedChangeListener { _, isChecked ->
            setNotificationPrefs(isChecked)
            // Passing force skips the preference and channel test, but needsBackgroundLocation
            // still requires auto-locate on and foreground without background permission.
            if (isChecked && needsBackgroundLocation(ctx, true)) requestLocation(ctx)
        }
        return layout
    }

    /**
     * Writes all three switches into one editor, so a single apply stores them together.
     */
    internal fun setNotificationPrefs(enabled: Boolean) {
        val editor = prefs.edit()
        BooleanPreference.NOTIF_SWITCH_PERSISTENT.put(editor, enabled)
        BooleanPreference.NOTIF_SWITCH_MORNING.put(editor, enabled)
        BooleanPreference.NOTIF_SWITCH_EVENING.put(editor, enabled)
        editor.apply()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Only true flags are written; a missing key reads back as false on restore.
        if (prefsOverridden) {
            outState.putBoolean("pl.bralavia.funnyweather.extra.PREFS_OVERRIDDEN", true)
        }
        if (addingWidget) {
            outState.putBoolean("pl.bralavia.funnyweather.extra.ADDING_WIDGET", true)
        }
    }

    override fun setColors(colors: AppColors) {
        // Stores the colours as pending and stops there until the helper is ready, so views are
        // touched only once it reports ready.
        accessibilityHelper.pendingColors = colors
        if (!accessibilityHelper.ready) return
        titleTv.setTextColor(colors.textColor)
        imageView.setColorFilter(colors.textColor)
        descriptionTv.setTextColor(colors.textColor)
        notificationsSwitch.applySwitchColors(
            SwitchColors(
                colors.textColor,
                colors.accent,
                if (isDarkColor(colors.primary)) {
                    scaleBrightness(2.1f, colors.primary)
                } else {
                    lightenColor(1.2f, colors.primary)
                },
            ),
        )
        andTv.setTextColor(colors.textColor)
        widgetButton.applyColors(colors)
        description2Tv.setTextColor(colors.textColor)
    }

    override fun loadSettings() {
        bellAnim.start()
    }

    /**
     * Reset after stop, so the bell replays from its first frame next time the page loads. The
     * page also needs onReady again before it can be left next time.
     */
    override fun onDismissed(isResume: Boolean) {
        bellAnim.stop()
        bellAnim.reset()
        proceed = false
    }

    override fun onReady() {
        val activity = introActivity ?: return
        when {
            // notifications need the permission before the page can be left
            notificationsSwitch.isChecked && !hasNotificationPermission(activity) -> {
                // The page does not advance here; the callback of notificationPermissionLauncher
                // decides what follows.
                requestNotificationPermission(notificationPermissionLauncher)
                proceed = true
            }

            else -> {
                proceed = true
                activity.goToNextPage()
            }
        }
    }

    /**
     * Returns true only on Android 10 or later, and only when the outer test passes and the user
     * has coarse or fine location, lacks background location and has auto-locate on. Example:
     * force true with auto-locate off still gives false, because the final check reads the
     * auto-locate preference again.
     */
    internal fun needsBackgroundLocation(context: Context, force: Boolean): Boolean {
        return when {
            !isAndroid10OrLater() -> false

            // This reads as force || ((auto-locate || morning/evening notification on) &&
            // persistent channel active).
            force || (BooleanPreference.AUTO_LOCATE_SWITCH.get(prefs) ||
                    AppUtils.hasNotificationSwitchEnabled(prefs)) &&
                    AppUtils.isChannelActive(
                        NotificationChannelInfo.PERSISTENT,
                        context,
                        false,
                    ) -> {
                val hasForegroundPermission = ContextCompat.checkSelfPermission(
                    context,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                ) == PackageManager.PERMISSION_GRANTED ||
                        ContextCompat.checkSelfPermission(
                            context,
                            Manifest.permission.ACCESS_FINE_LOCATION,
                        ) == PackageManager.PERMISSION_GRANTED
                val hasBackgroundPermission = ContextCompat.checkSelfPermission(
                    context,
                    Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                ) == PackageManager.PERMISSION_GRANTED
                hasForegroundPermission && !hasBackgroundPermission &&
                        BooleanPreference.AUTO_LOCATE_SWITCH.get(prefs)
            }

            else -> false
        }
    }

    internal fun showPermissionDialog(activity: IntroActivity) {
        // Skips an unusable activity. When the dialog builder returns null nothing is shown;
        // otherwise the two-argument listener it receives moves the activity to the next page.
        if (activity.isUnusable) return
        val locationRationale = getLocationRationale(activity)
        LocaleHelper.makeBkgLocRationaleDialog(
            activity,
            prefs,
            locationRationale,
            locationPermissionLauncher,
            "IntroNotificationsFragm",
            { _, _ -> activity.goToNextPage() },
        )?.show()
    }

    internal fun requestLocation(activity: IntroActivity) {
        val locationRationale = getLocationRationale(activity)
        // A BACKGROUND rationale goes through the explanatory dialog first. Any other value
        // requests the permission directly through the same launcher, whose result advances the
        // page.
        when (locationRationale) {
            ExecutionContext.BACKGROUND -> {
                showPermissionDialog(activity)
            }

            else -> {
                requestBackgroundLocation(activity, locationRationale, locationPermissionLauncher)
            }
        }
    }
}
