/*
 * Starts Play's immediate in-app update when clicked, using the AppUpdateInfo this listener was
 * built with and the manager and launcher held by MainActivity's appUpdates.
 */
package pl.bralavia.funnyweather.support

import android.view.View
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateOptions
import com.google.android.play.core.install.model.AppUpdateType

/** The "update" action of the update prompt: starts the immediate in-app update flow. */
class UpdateFlowClickListener(
    private val activity: MainActivity,
    private val updateInfo: AppUpdateInfo
) : View.OnClickListener {

    override fun onClick(view: View) {
        val appUpdates = activity.appUpdates
        // While no launcher is set, a click does nothing.
        appUpdates.appUpdateActivityResultLauncher?.let { launcher ->
            appUpdates.appUpdateManager.startUpdateFlowForResult(
                updateInfo,
                launcher,
                AppUpdateOptions.newBuilder(AppUpdateType.IMMEDIATE).build(),
            )
        }
    }
}
