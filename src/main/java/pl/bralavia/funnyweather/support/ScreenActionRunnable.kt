/*
 * Runs one of five UI actions chosen by type, casting the untyped instance to whatever that branch
 * needs. Type 0 shows a long toast on an AboutActivity and 1 dismisses a dialog. Type 2 shows a
 * toast only when the intent's not_like_phrases extra is true. Type 3 refreshes the settings
 * theme, and any other value updates zenith preferences. A caller passing a type with the wrong
 * kind of instance gets a ClassCastException.
 */
package pl.bralavia.funnyweather.support


import app.dialog.DialogBuilder
import pl.bralavia.funnyweather.shared.R
import app.util2.ToastLength

class ScreenActionRunnable(
    private val instance: Any,
    private val type: Int
) : Runnable {

    override fun run() {
        when (type) {
            0 -> {
                ToastLength.showToastFromResource(
                    instance as AboutActivity,
                    R.string.not_funny, ToastLength.LENGTH_LONG
                )
            }
            1 -> {
                (instance as DialogBuilder).dismiss()
            }
            2 -> {
                val activity = (instance as IdeasChildListener).b
                // A missing extra reads as false, so no toast is shown.
                if (activity.intent.getBooleanExtra("not_like_phrases", false))
                    ToastLength.showToastFromResource(
                        activity,
                        R.string.phrases_not_like_import_invitation,
                        ToastLength.LENGTH_LONG
                    )
            }
            // Every type above 3 or below 0 treats instance as a SettingsFragment.
            // The zenith of the UI changed, so the current theme re-reads its colors.
            3 -> {
                (instance as SettingsActivity).themeDelegate.current.refresh()
            }
            else -> {
                (instance as SettingsActivity.SettingsFragment).updateZenithPrefs()
            }
        }
    }
}
