/*
 * Dialog button listener that casts its three untyped arguments according to action. Action 0 logs
 * a positive answer and requests background location. Any other action switches off the three
 * notification preferences and, if the permission prompt was dismissed, records that in a separate
 * store.
 */
package pl.bralavia.funnyweather

import android.app.Activity
import android.content.SharedPreferences
import androidx.core.content.edit
import app.dialog.DialogBuilder
import app.dialog.OnDialogButtonListener
import app.launcher.PermissionLauncher
import app.numeric.PermissionFlag
import app.prefs.BooleanPreference
import app.util2.AppUtils2
import app.util2.ExecutionContext
import pl.bralavia.funnyweather.support.MainActivity

// action 0: background location rationale (the About screen's joke input is JokeInputAction),
// anything else: turning notifications off after the permission was refused
class ClickAction(val first: Any?, val second: Any?, val third: Any?, val action: Int) :
    OnDialogButtonListener {
    /**
     * The button index which is ignored, so action alone picks the branch.
     */
    override fun onButtonClick(holder: DialogBuilder, which: Int) {
        when(action) {
            0 -> {
                // These casts throw ClassCastException if the caller passes the arguments in
                // another order or type.
                val activity = first as Activity
                val rationale = second as ExecutionContext
                val launcher = third as PermissionLauncher
                Analytics.instance.logEvent(AnalyticsHelper.valueBundle("postive"), "bkg_loc_dlg_result")

                AppUtils2.requestBackgroundLocation(
                    activity,
                    rationale,
                    launcher
                )
            }
            else -> {
                val activity = first as MainActivity
                val neverAgain = second as PermissionFlag
                val nopersistPrefs = third as SharedPreferences
                val prefs = activity.prefs

                // The core-ktx edit block applies asynchronously by default and writes all three
                // switches in one batch.
                prefs.edit {
                    BooleanPreference.NOTIF_SWITCH_PERSISTENT.put(this, false)
                    BooleanPreference.NOTIF_SWITCH_EVENING.put(this, false)
                    BooleanPreference.NOTIF_SWITCH_MORNING.put(this, false)
                }

                // The dismissal flag goes to the store passed as third, not to the activity's
                // prefs. It is written only when dismissed is true.
                if (neverAgain.dismissed) {
                    nopersistPrefs.edit().putBoolean("notif_perm_dismissed", true).apply()
                }
            }
        }

    }
}
