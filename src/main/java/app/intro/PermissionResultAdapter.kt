/*
 * Routes permission results back into NotificationsIntroFragment, choosing the handling by the
 * kind fixed at construction. Kind 0 takes a map of permission names to grant results. A
 * background location grant may pin a widget, while a refusal that is still needed turns
 * notifications off and shows the permission dialog. Any other kind takes a single Boolean and
 * acts on it inside the fragment's lifecycle scope.
 */
package app.intro

import androidx.activity.result.ActivityResultCallback
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.withCreated
import app.log.Logger2
import app.util2.AppUtils
import app.util2.ToastLength
import kotlinx.coroutines.launch
import pl.bralavia.funnyweather.support.LApplication
import pl.bralavia.funnyweather.shared.R

public final class PermissionResultAdapter(
    private val fragment: NotificationsIntroFragment,
    private val kind: Int
) : ActivityResultCallback<Any?> {

    override fun onActivityResult(data: Any?) {
        when (kind) {
            0   -> {
                @Suppress("NAME_SHADOWING", "UNCHECKED_CAST")
                val data = data as Map<String, Boolean>
                val fragment = fragment

                // A missing key counts as a refusal, so the else branch runs.
                if (data.getOrDefault(
                        "android.permission.ACCESS_BACKGROUND_LOCATION",
                    false)) {
                    if (fragment.addingWidget) {
                        val success = AppUtils.requestPinWidget(LApplication.instance)
                        if (!success) {
                            ToastLength.showToastFromResource(
                                fragment.introActivity, R.string.something_went_wrong,
                            ToastLength.LENGTH_SHORT)
                        }
                    }
                } else {
                    val activity = fragment.introActivity ?: return

                    // A refusal only matters when the fragment still needs background location;
                    // otherwise it is just logged.
                    if (!fragment.needsBackgroundLocation(activity, false)) {
                        Logger2.log("IntroNotificationsFragm", "onBkgLocPermissionResult: denied, but not needed")
                    } else {
                        fragment.setNotificationPrefs(false)
                        fragment.notificationsSwitch.isChecked = false

                        fragment.showPermissionDialog(activity)
                    }
                }
            }
            else -> {
                @Suppress("NAME_SHADOWING")
                val data = data as Boolean
                val fragment = fragment
                fragment.proceed = true

                // withCreated suspends until the lifecycle reaches CREATED, so the switch and
                // preferences are touched only after that.
                fragment.lifecycleScope.launch {
                    // wait until the lifecycle is at least CREATED
                    fragment.lifecycle.withCreated { }

                    if (!data) {
                        fragment.notificationsSwitch.isChecked = false
                    } else {
                        val activity = fragment.introActivity ?: return@launch

                        fragment.setNotificationPrefs(true)

                        // A grant also starts the location request when background location is
                        // still needed.
                        if (fragment.needsBackgroundLocation(activity, false)) {
                            fragment.requestLocation(activity)
                        }
                    }
                }
            }
        }
    }

}
