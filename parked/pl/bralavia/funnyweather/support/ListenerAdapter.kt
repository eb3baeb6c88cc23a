/*
 * Routes four kinds of callback to whatever object the adapter wraps, casting obj to the type each
 * callback needs. Text entry stores the string in a MutableStringRef. A multi-choice toggle
 * updates a PermissionFlag and shows or hides the dialog's positive button. Preference changes
 * branch on kind, and pull-to-refresh starts a subscription refresh in the view model's scope. The
 * adapter keeps no state beyond its two constructor values.
 */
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
import app.core.IdeaDeleteTransaction
import app.core.IdeaSubmitTransaction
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
 * or the cast throws ClassCastException. kind selects the branch in onPreferenceChange.
 */
class ListenerAdapter(private val obj: Any, private val kind: Int) :
    OnInputSubmitListener, Preference.OnPreferenceChangeListener,
    OnMultiChoiceListener, SwipeRefreshLayout.OnRefreshListener {

    override fun onTextEntered(dialogBuilder: app.dialog.DialogBuilder, text: String) {
        (obj as MutableStringRef).value = text
    }

    override fun onMultiChoice(dialogBuilder: DialogBuilder, which: BooleanArray) {
        val neverCheckAgain = obj as PermissionFlag
        // Only the first choice is read, so the flag is tied to the dialog's first item; an empty
        // array throws here.
        neverCheckAgain.value = which[0]
        // The dialog is dereferenced with !! on the next line, so the builder is made to create it
        // first.
        dialogBuilder.ensureBuilt()
        val button = dialogBuilder.dialog!!.getButton(DialogInterface.BUTTON_POSITIVE)
        // Clearing the flag brings the button back, so the user can toggle both ways.
        button.visibility = if (neverCheckAgain.value) View.GONE else View.VISIBLE
    }

    override fun onPreferenceChange(preference: Preference, newValue: Any?): Boolean {
        // Only kind 5 goes to the notification handler; every other value, 0 included, is treated
        // as the widget fragment.
        return when (kind) {
            5 -> NotificationSwitchPreference.handleDisabledPrefChange(
                obj as NotificationSwitchPreference,
                preference,
                newValue
            )
            // The widget preferences' role lives in WidgetPrefChangeListener.
            else -> WidgetPrefChangeListener(obj as WidgetSettingsActivity.WidgetPreferencesFragment)
                .onPreferenceChange(preference, newValue)
        }
    }

    override fun onRefresh() {
        val viewModel = (obj as SubscriptionsActivity).getViewModel2()
        // onRefresh returns at once while the refresh runs in viewModelScope, which cancels it if
        // the view model is cleared.
        viewModel.viewModelScope.launch {
            viewModel.refreshSubscriptions()
        }
    }

    // The password reset completion of RegistrationActivity is PasswordResetListener.

}
