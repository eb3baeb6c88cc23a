package pl.bralavia.funnyweather.support

import android.view.View
import app.launcher.PermissionRequest

/**
 * Snackbar action that starts a permission request. Kind 0 (the location snackbar's "grant it")
 * launches [request]; there is no other kind.
 */
class PermissionActionListener(private val request: PermissionRequest, private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        when (kind) {
            0 -> request.launch()
        }
    }
}
