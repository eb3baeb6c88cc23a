package pl.bralavia.funnyweather.support

import android.content.DialogInterface
import android.content.SharedPreferences
import android.graphics.Color
import android.os.SystemClock
import android.view.View

import androidx.lifecycle.viewModelScope
import androidx.preference.Preference
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import app.dialog.DialogBuilder
import app.dialog.OnInputSubmitListener
import app.dialog.OnMultiChoiceListener
import reporting.ErrorReporter
import app.core.MultiHandler
import app.core.TypedDelegate
import logging.LogLevel
import app.numeric.MutableStringRef
import app.numeric.PermissionFlag
import app.prefs.BooleanPreference
import app.util2.ToastLength

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.Task

import kotlinx.coroutines.launch

import pl.bralavia.funnyweather.LocaleHelper
import pl.bralavia.funnyweather.SensorListeners
import pl.bralavia.funnyweather.LocationInfo
import pl.bralavia.funnyweather.shared.R

/**
 * One adapter serves several listener types. The runtime type of obj must match the callback used,
 * or the cast throws ClassCastException. kind selects the branch in onPreferenceChange and
 * onFailure.
 */
class ListenerAdapter(private val obj: Any, private val kind: Int) :
    OnInputSubmitListener, Preference.OnPreferenceChangeListener, OnFailureListener,
    OnMultiChoiceListener, Preference.OnPreferenceClickListener, OnCompleteListener<Any?>, SwipeRefreshLayout.OnRefreshListener {

    override fun onTextEntered(dialogBuilder: app.dialog.DialogBuilder, text: String) {
        (obj as MutableStringRef).value = text
    }

    override fun onMultiChoice(dialogBuilder: DialogBuilder, which: BooleanArray) {
        val neverCheckAgain = obj as PermissionFlag
        // which[0] is the first choice. While it is checked, the positive button is hidden.
        neverCheckAgain.value = which[0]
        // Must run before getButton so the dialog exists.
        dialogBuilder.ensureBuilt()
        val button = dialogBuilder.dialog.getButton(DialogInterface.BUTTON_POSITIVE)
        button.visibility = if (neverCheckAgain.value) View.GONE else View.VISIBLE
    }

    override fun onPreferenceChange(preference: Preference, newValue: Any?): Boolean {
        return when (kind) {
            5 -> NotificationSwitchPreference.handleDisabledPrefChange(
                obj as NotificationSwitchPreference,
                preference,
                newValue
            )
            7 -> {
                if (!BooleanPreference.DYNAMIC_WIND_COMPASS.get(obj as SharedPreferences)) {
                    SensorListeners.unregister(null)
                }
                true
            }
            else -> {
                val activity = (obj as WidgetSettingsActivity.WidgetSettingsFragment).host

                // The change is rejected when the host activity is gone, so nothing is saved.
                if (activity == null) {
                    false
                } else {
                    WeatherSyncScheduler.requestWidgetUpdate(activity, LocationInfo.WIDGET_SETTING_CHANGED)
                    // The change is accepted only if this returns true.
                    activity.widgetConfig.save()
                }
            }
        }
    }

    override fun onRefresh() {
        val viewModel = (obj as SubscriptionsActivity).getViewModel2()
        // The refresh is tied to the view model's scope and is cancelled when the view model is
        // cleared.
        viewModel.viewModelScope.launch {
            viewModel.refreshSubscriptions()
        }
    }

    override fun onPreferenceClick(preference: Preference): Boolean {

        val fragment = obj as ColorsSettingsActivity.ColorsSettingsFragment
        if (fragment.host == null) {
            val tag = "onColorPrefrenceClick: "
            ErrorReporter.log(LogLevel.ACTIVITY_GONE, "ColorsSettingsActivity", tag)
        } else {

            // Throws ClassCastException if attached to any preference other than a
            // ColorPreference.
            val colorPreference = preference as ColorPreference

            // Falls back to the preference's colorValue when nothing is stored under its key.
            val colorValue = fragment.preferences.getInt(
                preference.key, colorPreference.colorValue
            )

            val colorChangeListener = ColorChangeListener(fragment, colorPreference)

            val settingsActivity = fragment.host
            if (settingsActivity == null) {
                val tag = "showColorChooser: "
                ErrorReporter.log(LogLevel.ACTIVITY_GONE, "ColorsSettingsActivity", tag)
            } else {

                val colorsSelect = colorPreference.findEntryForKey()
                val preferredDisplayNameRes = colorsSelect?.nameRes
                val preferredDisplayName = if (preferredDisplayNameRes != null) {
                    LocaleHelper.resolveString(settingsActivity, preferredDisplayNameRes)
                } else {
                    null
                }

                // Only the RGB channels are passed, so any stored alpha is dropped.
                val dialog = ColorPickerDialog(
                    context = settingsActivity,
                    initR = Color.red(colorValue),
                    initG = Color.green(colorValue),
                    initB = Color.blue(colorValue)
                )


                dialog.setTitle(preferredDisplayName)

                dialog.listener = FirstPage(fragment, colorsSelect, dialog, colorChangeListener)

                dialog.show()


                if (colorsSelect != null) {

                    val dialogPrefersBright = (settingsActivity as ColorsSettingsActivity).themeDelegate.colorScheme.isDark()
                    val actuallyDark = colorsSelect.isDark

                    // The reminder appears only when the activity's dark scheme disagrees with the
                    // entry's isDark.
                    if (dialogPrefersBright != actuallyDark) {

                        val clickTime = SystemClock.elapsedRealtime()

                        // Throttled to at most one reminder per 30000 ms (30 s) of elapsed
                        // realtime. Example: a reminder at 10000 blocks clicks until 40000.
                        if (clickTime - fragment.lastChange >= 30000L) {

                            val activity = settingsActivity as ColorsSettingsActivity


                            val darker = activity.resources

                            val colorWord = activity.getTextRes(
                                if (actuallyDark) R.string.darker_lowercase_masculine
                                else R.string.brighter_lowercase_masculine
                            )

                            val oppositeWord = activity.getTextRes(
                                if (actuallyDark) R.string.brighter_lowercase_masculine
                                else R.string.darker_lowercase_masculine
                            )

                            val message = darker.getString(
                                R.string.color_settings_variant_reminder, colorWord, oppositeWord
                            )

                            val snackbar = activity.showSnackbar(16000, message)
                            snackbar.show()
                            snackbar.show()
                            // Recorded after showing, so the next 30 s window starts now.
                            fragment.lastChange = SystemClock.elapsedRealtime()
                        }
                    }
                }

            }
        }
        // Always false, whether or not the dialog opened.
        return false
    }

    override fun onComplete(task: Task<Any?>) {
        val registrationActivity = obj as RegistrationActivity

        if (task.isSuccessful) {
            ToastLength.showToastFromResource(registrationActivity, R.string.pass_reset_email_sent, ToastLength.LENGTH_LONG)
            return
        }

        // This may be null. It is only logged, and the user gets no toast.
        val exception = task.exception
        val message = "sendPasswordResetEmail: "
        ErrorReporter.logError(LogLevel.IDEAS_AUTH_ERR, "RegistrationActivity", message, exception)
    }

    override fun onFailure(exception: Exception) {
        when (kind) {
            // kind 2 is the delete path of an edit. Every other kind is treated as a new
            // submission.
            2 -> {
                (obj as TypedDelegate).let {
                    ErrorReporter.logException(LogLevel.IDEAS_DB_ERR, "IdeasActivity", "editIdea: delete", exception)
                    (it.second as IdeasActivity).showError()
                }
            }
            else -> {
                (obj as MultiHandler).let {
                    ErrorReporter.logException(LogLevel.IDEAS_DB_ERR, "IdeasActivity", "submitNewIdea: ", exception)
                    (it.secondary as IdeasActivity).showError()
                }
            }
        }
    }

}
