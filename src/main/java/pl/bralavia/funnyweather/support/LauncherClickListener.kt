package pl.bralavia.funnyweather.support

import android.view.View
import app.launcher.PermissionLauncher
import app.util2.AppUtils2

class LauncherClickListener(
    val launcher: PermissionLauncher,
    val id: Int,
) : View.OnClickListener {
    /**
     * Every id value requests the location permissions through the same launcher.
     */
    override fun onClick(v: View?) {
        when (id) {
            0 -> AppUtils2.requestLocation(launcher)
            else -> {
                AppUtils2.requestLocation(launcher)
            }
        }
    }
}
