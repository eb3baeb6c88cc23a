/*
 * One listener class serves several dialog buttons and picks its action by the kind code fixed at
 * construction. The target is cast to MainActivity for kinds 0 to 7 and to Runnable for any other
 * kind, so a target of the wrong type throws ClassCastException on click. The clicked button index
 * is never read, and only kind 5 uses the dialog.
 */
package pl.bralavia.funnyweather.support

import android.content.Intent
import android.content.SharedPreferences
import app.dialog.DialogBuilder
import app.dialog.OnDialogButtonListener
import pl.bralavia.funnyweather.AnalyticsLogger
import pl.bralavia.funnyweather.BaseActivity
import pl.bralavia.funnyweather.PersistentNotificationManager
import pl.bralavia.funnyweather.shared.R
import app.prefs.BooleanPreference
import app.util2.AppUtils
import app.util2.ToastLength
import app.util2.AppUtils2

class DialogButtonListener(
    private val target: Any,
    private val kind: Int,
) : OnDialogButtonListener {

    override fun onButtonClick(dialog: DialogBuilder, which: Int) {
        when (kind) {
            0 -> {
                BaseActivity.requestNotificationPermission(target as MainActivity)
            }

            1 -> {
                val prefs = (target as MainActivity).prefs
                // apply writes the flag in the background, so the click returns without waiting
                // for storage.
                prefs.edit().putBoolean("notif_bug_dont_show", true).apply()
            }

            2 -> {
                val prefs: SharedPreferences = (target as MainActivity).prefs
                // notifFail is cleared first, then the persistent-notification switch, read from
                // the same prefs, is posted to the manager so it gets the stored setting.
                prefs.edit().putBoolean("notifFail", false).apply()
                PersistentNotificationManager.lazyHolder.value
                    .postEnabledChange(BooleanPreference.NOTIF_SWITCH_PERSISTENT.read(prefs))
            }

            3 -> {
                (target as MainActivity).startActivity(
                    Intent(
                        target as MainActivity,
                        SubscriptionsActivity::class.java
                    )
                )
                AnalyticsLogger.instance.logPremiumPromo("accepted")
            }

            4 -> {
                (target as MainActivity).handleUiEvent(
                    null
                )
                AnalyticsLogger.instance.logPremiumPromo("rewarded")
            }

            5 -> {
                // The dialog is dismissed before the store page opens; the referrer's utm_medium
                // is the literal "invalid".
                dialog.dismiss()
                AppUtils.viewUrl(
                    target as MainActivity,
                    "https://play.google.com/store/apps/details?id=com.example.funnyweather.release&referrer=utm_source%3Dfunnyweather_app%26utm_medium%3D" + "invalid"
                )
            }

            6 -> {
                ToastLength.showToastFromResource(
                    target as MainActivity,
                    R.string.you_idiot,
                    ToastLength.LENGTH_LONG
                )
            }

            7 -> {
                // Starts the location request through the activity's own launcher.
                AppUtils2.requestLocation((target as MainActivity).activityLauncher)
            }

            else -> {
                (target as Runnable).run()
            }
        }
    }
}
