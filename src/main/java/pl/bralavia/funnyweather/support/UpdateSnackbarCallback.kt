/*
 * When the snackbar is dismissed, stores the offered version code in prefs if the user swiped it
 * away, then logs an analytics event with the update info. Event 1 maps to a null reason and logs
 * update_snkbr_updated; every other event logs update_snkbr_dismissed.
 */
package pl.bralavia.funnyweather.support

import androidx.core.content.edit
import com.google.android.play.core.appupdate.AppUpdateInfo
import pl.bralavia.funnyweather.AnalyticsLogger
import snackbar.internal.Snackbar
import snackbar.internal.SnackbarCallback

class UpdateSnackbarCallback(
        private val activity: MainActivity,
        private val updateInfo: AppUpdateInfo,
        private val versionCode: Int,
) : SnackbarCallback() {
    override fun onDismissed(event: Int, snackbar: Snackbar) {
        val swiped = event == 0
        if(swiped) {
            activity.prefs.edit {
                putInt("updfv", versionCode)
            }
        }
        val reason = when(event) {
            0 -> "swiped"
            3 -> "manual"
            2 -> "timeout"
            4 -> "another_snkbr"
            1 -> null
            else -> "other"
        }
        AnalyticsLogger.instance.logEvent(
                AnalyticsLogger.appUpdateBundle(updateInfo),
                "update_snkbr_" + if (reason == null) "updated" else "dismissed",
        )
    }
}
