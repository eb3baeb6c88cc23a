package updates

import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import app.log.Logger2
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.model.UpdateAvailability
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await
import pl.bralavia.funnyweather.AppUpdateResultCallback
import pl.bralavia.funnyweather.UpdateInfoResult

/**
 * In-app updates of one activity: [check] asks Play for the update info once per activity instance, [result] gives
 * it (with null update info when no update is available or the query failed).
 * Must be made while the activity is created, since it registers the update flow's result launcher.
 */
class AppUpdateHolder(private val activity: ComponentActivity) {

    val appUpdateManager: AppUpdateManager = AppUpdateManagerFactory.create(activity)

    /** Receives the result of the IMMEDIATE update flow (the flow's screen tells the user itself). */
    val appUpdateActivityResultLauncher: ActivityResultLauncher<IntentSenderRequest>? =
        activity.registerForActivityResult(ActivityResultContracts.StartIntentSenderForResult(), AppUpdateResultCallback()::onResult)

    private val deferred = CompletableDeferred<UpdateInfoResult>()

    /** The update info of the last query, waited for until [check] ran. */
    val result: Deferred<UpdateInfoResult> get() = deferred

    private var checking = false

    fun check() {
        if (checking || deferred.isCompleted) return
        checking = true
        activity.lifecycleScope.launch {
            val info = try {
                appUpdateManager.appUpdateInfo.await()
            } catch (e: Exception) {
                Logger2.warn(TAG, "check: update info unavailable: $e")
                null
            }
            checking = false
            val available = info != null && info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
            deferred.complete(UpdateInfoResult(if (available) info else null))
        }
    }

    private companion object {
        const val TAG = "AppUpdateHolder"
    }
}
