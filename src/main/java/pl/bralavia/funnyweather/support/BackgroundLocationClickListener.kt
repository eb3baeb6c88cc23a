package pl.bralavia.funnyweather.support

import android.Manifest
import android.os.Build
import android.view.View
import app.launcher.PermissionLauncher
import app.util2.AppUtils2

/**
 * The "grant" action of the widget screen's background location rationale: asks for background
 * location. Before Android 10 there is no such permission and the foreground grant covers it.
 */
class BackgroundLocationClickListener(
    private val permissionCallback: PermissionLauncher
) : View.OnClickListener {

    override fun onClick(view: View) {
        if (Build.VERSION.SDK_INT >= 29) {
            AppUtils2.requestPermissions(permissionCallback, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        } else {
            AppUtils2.requestLocation(permissionCallback)
        }
    }
}
