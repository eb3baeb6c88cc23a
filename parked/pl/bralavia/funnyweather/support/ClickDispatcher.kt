package pl.bralavia.funnyweather.support

import actions.Action
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import app.billing.BillingError
import app.billing.CallbackAction
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateOptions
import com.google.android.play.core.install.model.AppUpdateType
import kotlin.NoWhenBranchMatchedException
import util.LocationPermission
import util.backgroundLocationPermissionCallback

/**
 * One listener for three targets. kind selects how first and second are cast: 0 update flow, 1
 * billing action, anything else background location. Mismatched types throw ClassCastException.
 */
class ClickDispatcher(
    private val kind: Int,
    private val first: Any,
    private val second: Any,
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            0 -> {
                val appUpdates = (first as MainActivity).appUpdates
                val updateInfo = second as AppUpdateInfo
                // With no launcher registered the click does nothing.
                appUpdates.appUpdateActivityResultLauncher?.let { launcher ->
                    appUpdates.appUpdateManager.startUpdateFlowForResult(
                        updateInfo,
                        launcher,
                        AppUpdateOptions.newBuilder(AppUpdateType.IMMEDIATE).build(),
                    )
                }
            }

            1 -> {
                val action = first as Action
                val activity = second as SubscriptionsActivity
                // Only BillingError and CallbackAction are handled; any other Action throws.
                when (action) {
                    is BillingError -> {
                        val viewModel = activity.viewModel
                        viewModel.retry()
                    }

                    is CallbackAction -> action.callback()
                    else -> throw NoWhenBranchMatchedException()
                }
            }

            else -> {
                val widgetActivity = first as WidgetActivity
                val permissionCallback = second as ActivityResultLauncher<String>
                backgroundLocationPermissionCallback(
                    widgetActivity,
                    LocationPermission.BACKGROUND,
                    permissionCallback,
                )
            }
        }
    }
}
