package pl.bralavia.funnyweather.support

import android.view.View

/**
 * Click listener of MainActivity's main_fab, which is shown only for a saved (custom) location:
 * kind 0 opens the place picker for that slot, and the picked place replaces it
 * (MainActivityResultHandler kind 2 selects and refreshes it).
 */
class FabClickListener(
    private val activity: MainActivity,
    private val kind: Int,
) : View.OnClickListener {

    override fun onClick(v: View?) {
        when (kind) {
            0 -> activity.permissionLauncher2.launch(activity.currentLocation)
            else -> throw IllegalArgumentException("Unknown FabClickListener kind: $kind")
        }
    }
}
