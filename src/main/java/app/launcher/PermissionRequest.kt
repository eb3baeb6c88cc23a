package app.launcher

import app.util2.AppUtils2

/**
 * A runtime-permission request kept for later, e.g. behind a snackbar action: [launch] asks the
 * system for [permissions] through [launcher].
 */
class PermissionRequest(
    private val launcher: PermissionLauncher,
    private vararg val permissions: String,
) {
    fun launch() {
        AppUtils2.requestPermissions(launcher, *permissions)
    }
}
