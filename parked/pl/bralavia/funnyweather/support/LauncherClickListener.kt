package pl.bralavia.funnyweather.support

import android.view.View
import results.ResultLauncher
import util.Helpers

class LauncherClickListener(
    val launcher: ResultLauncher,
    val id: Int,
) : View.OnClickListener {
    /**
     * Every id value launches the same launcher.
     */
    override fun onClick(v: View?) {
        when (id) {
            0 -> Helpers.launch(launcher)
            else -> {
                Helpers.launch(launcher)
            }
        }
    }
}
