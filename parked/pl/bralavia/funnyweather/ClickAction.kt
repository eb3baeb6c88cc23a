package pl.bralavia.funnyweather

import android.app.Activity
import android.content.SharedPreferences
import androidx.core.content.edit
import app.dialog.DialogBuilder
import app.dialog.OnDialogButtonListener
import app.launcher.PermissionLauncher
import app.log.Logger2
import numeric.InputRef
import app.numeric.PermissionFlag
import app.prefs.BooleanPreference
import app.util2.AppUtils2
import app.util2.ExecutionContext
import pl.bralavia.funnyweather.support.AboutActivity
import pl.bralavia.funnyweather.support.MainActivity
import pl.bralavia.funnyweather.support.ScreenActionRunnable

// action 0: background location rationale, 1: joke input on the About screen,
// anything else: turning notifications off after the permission was refused
class ClickAction(val first: Any?, val second: Any?, val third: Any?, val action: Int) :
    OnDialogButtonListener {
    /**
     * The casts below depend on action, so each action needs its own argument order. A mismatched
     * order throws ClassCastException. The which argument is ignored.
     */
    override fun onButtonClick(holder: DialogBuilder, which: Int) {
        when(action) {
            0 -> {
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
            1 -> {
                val inputRef = first as InputRef
                val activity = second as AboutActivity
                val fragment = third as AboutActivity.AboutPreferenceFragment
                // Null input is allowed, and null or empty text matches no rule, so the fallback
                // below runs.
                val text = inputRef.text as String?
                Logger2.info("AboutActivity", "onCreate: JOKE: $text")
                Analytics.instance.logEvent(AnalyticsHelper.valueBundle(text.orEmpty()), "joke_input")

                // the first rule with a phrase matching the input runs its action
                val hit = WordRule.entries.firstOrNull { rule ->
                    if (text.isNullOrEmpty()) return@firstOrNull false
                    val matched = rule.phrases.any { phrase ->
                        if (rule.matchContains) text.contains(phrase, ignoreCase = true)
                        else text.equals(phrase, ignoreCase = true)
                    }
                    // The rule runs inside the search predicate, and firstOrNull stops at the
                    // first match, so at most one rule ever executes.
                    if (matched) rule.execute(text, activity)
                    matched
                }
                if (hit == null) {
                    (fragment.activity as AboutActivity?)?.let {
                        it.mainHandler.post(ScreenActionRunnable(it, 0))
                    }
                } else {
                    Logger2.warn(
                        "AboutActivity",
                        "onCreate: SCode: " + hit
                    )
                }
            }
            else -> {
                val activity = first as MainActivity
                val neverAgain = second as PermissionFlag
                val nopersistPrefs = third as SharedPreferences
                val prefs = activity.prefs

                // All three notification switches are turned off in a single edit, so they are
                // written together.
                prefs.edit {
                    BooleanPreference.NOTIF_SWITCH_PERSISTENT.put(this, false)
                    BooleanPreference.NOTIF_SWITCH_EVENING.put(this, false)
                    BooleanPreference.NOTIF_SWITCH_MORNING.put(this, false)
                }

                // Refusal is remembered in the non-persistent prefs only when the never-again flag
                // is set.
                if (neverAgain.dismissed) {
                    nopersistPrefs.edit().putBoolean("notif_perm_dismissed", true).apply()
                }
            }
        }

    }
}
