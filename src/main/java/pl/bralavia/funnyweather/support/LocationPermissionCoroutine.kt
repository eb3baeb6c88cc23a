/*
 * Shows the location snackbar with a grant action bound to the permission request.
 */
package pl.bralavia.funnyweather.support

import pl.bralavia.funnyweather.shared.R

import app.launcher.PermissionRequest

internal suspend fun requestLocationPermission(
    activity: MainActivity,
    permissionRequest: PermissionRequest
) {
    activity.padSnackbarLayout(
        R.string.location_snackbar,
        -1,
        1
    ).apply {
        setAction(
            activity.getTextRes(R.string.grant_it),
            true,
            PermissionActionListener(permissionRequest, 0)
        )
        // The callback is added before show() so it sees the snackbar's whole lifetime.
        callbacks.add(LocationSnackbarCallback(activity))
        show()
    }
}
