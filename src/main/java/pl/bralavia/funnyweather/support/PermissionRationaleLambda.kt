/*
 * Shows a padded snackbar with a rationale message and a short grant action. Its click listener is
 * a DispatchClickListener built from the activity, the permission handler and the permission
 * launcher with the value 4; the coroutine scope plays no part.
 */
package pl.bralavia.funnyweather.support

import kotlinx.coroutines.CoroutineScope
import app.launcher.PermissionLauncher
import app.ideas.DispatchClickListener
import pl.bralavia.funnyweather.shared.R
import app.util2.ExecutionContext

class PermissionRationaleLambda(
    private val activity: MainActivity,
    private val permissionHandler: ExecutionContext,
    private val permissions: PermissionLauncher
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val snackbar = activity.padSnackbarLayout(
            R.string.dont_blame_it_on_me,
            8192,
            1
        )
        snackbar.setAction(
            activity.getTextRes(R.string.grant_it_short),
            true, DispatchClickListener(
                activity,
                permissionHandler,
                permissions,
                4
            )
        )
        snackbar.show()
    }
}
