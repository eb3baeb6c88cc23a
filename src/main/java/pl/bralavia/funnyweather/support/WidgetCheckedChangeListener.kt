/*
 * Reacts to the widget's auto-locate switch. Checking it shows the auto-locate summary and checks
 * the location permission. Unchecking it warns that a custom location must be chosen, launches
 * locationPermissionLauncher with CURRENT_LOCATION, and sets the new-location summary.
 */
package pl.bralavia.funnyweather.support

import android.widget.CompoundButton
import android.widget.TextView
import pl.bralavia.funnyweather.Location2
import pl.bralavia.funnyweather.shared.R
import app.util2.ToastLength

class WidgetCheckedChangeListener(private val summary: TextView,
                                  private val widget: WidgetActivity
) : CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        if (isChecked) {
            summary.text = widget.getTextRes(R.string.pref_description_auto_locate)
            widget.checkLocationPermission()
        } else {
            ToastLength.showToastFromResource(
                widget,
                R.string.must_choose_cust_loc,
                ToastLength.LENGTH_LONG
            )
            widget.locationPermissionLauncher.launch(Location2.CURRENT_LOCATION)
            // The summary is changed only after the launch call returns, whatever the launched
            // screen later reports.
            summary.text = widget.getTextRes(R.string.new_location)
        }
    }
}
