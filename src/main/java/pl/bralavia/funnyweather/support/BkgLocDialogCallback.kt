/*
 * Runs when the background-location rationale dialog closes. It may start the permission rationale
 * flow, records whether the first "never again" box was checked, logs the outcome label and marks
 * the dialog dismissed in preferences.
 */
package pl.bralavia.funnyweather.support

import weather.codec.WeatherRawUtils
import app.dialog.DialogBuilder
import app.dialog.MultiChoiceSelection
import kotlinx.coroutines.launch
import app.launcher.PermissionLauncher
import lifecycle.LifecycleScopes
import pl.bralavia.funnyweather.AnalyticsLogger
import app.prefs.BooleanPreference
import app.util2.ExecutionContext

class BkgLocDialogCallback(
    private val activity: MainActivity,
    private val rationale: ExecutionContext,
    private val launcher: PermissionLauncher,

) : Function2<DialogBuilder, Boolean, Unit> {

    /**
     * p1 is the rationale dialog and p2 tells whether it was dismissed with "never again".
     */
    override fun invoke(p1: DialogBuilder, p2: Boolean) {
        val dlg = p1 as DialogBuilder
        val neverAgain = p2 as Boolean

        // The rationale coroutine starts only when snackbarsEnabled is true; the preference and
        // analytics steps below run either way.
        if (activity.snackbarsEnabled) LifecycleScopes.scopeOf(activity).launch {
            PermissionRationaleLambda(activity, rationale, launcher).invoke(this)
        }

        val editor = activity.prefs.edit()
        val source: String
        if (neverAgain) {
            // The builder is built before its selection is read. Only the first checkbox counts,
            // so p2 true with it unchecked still logs plain "negative".
            dlg.ensureBuilt()
            val indices = (dlg.selection as MultiChoiceSelection).checked
            if (indices[0]) {
                BooleanPreference.DONT_ASK_FOR_BKG_LOC_PERMS.write(editor, true)
                source = "negative_never_again"
            } else source = "negative"
        } else source = "negative"
        AnalyticsLogger.instance.logLabel("bkg_loc_dlg_result", source)

        // Both flags go through one editor and are stored together by the single apply call.
        BooleanPreference.BKG_LOC_PERM_DIALOG_DISMISSED.write(editor, true)
        editor.apply()

        return Unit
    }
}
