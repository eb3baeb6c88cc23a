package pl.bralavia.funnyweather.support

import android.view.View
import pl.bralavia.funnyweather.Location2

/**
 * The "done" button of the widget set-up: with auto-locate on, setup completes once location
 * permission is held; otherwise a custom location has to be picked first.
 */
class WidgetDoneClickListener(private val activity: WidgetActivity) : View.OnClickListener {

    override fun onClick(view: View) {
        if (activity.locationToggle.isChecked) {
            activity.checkLocationPermission()
        } else {
            activity.locationPermissionLauncher.launch(Location2.CURRENT_LOCATION)
        }
    }
}
