/*
 * Shows an update prompt snackbar on MainActivity. Its action starts the update flow through
 * UpdateFlowClickListener, UpdateSnackbarCallback gets the update info and code, and the duration
 * depends on immediate.
 */
package pl.bralavia.funnyweather.support

import com.google.android.play.core.appupdate.AppUpdateInfo
import pl.bralavia.funnyweather.shared.R

internal class UpdatePromptCoroutine(
    private val activity: MainActivity,
    private val immediate: Boolean,
    private val updateManager: AppUpdateInfo,
    private val updateCode: Int
) {
    suspend operator fun invoke(scope: Any?) {
        val manager = activity
        val snackbar = manager.padSnackbarLayout(R.string.update_app_prompt, if (immediate) -1 else 16000, -1)
        snackbar.setAction(manager.getTextRes(R.string.update_app_action), true, UpdateFlowClickListener(activity, updateManager))
        // The callback is added before show, so it is in place for the snackbar's whole lifetime.
        snackbar.callbacks.add(UpdateSnackbarCallback(activity, updateManager, updateCode))
        snackbar.show()
    }
}
