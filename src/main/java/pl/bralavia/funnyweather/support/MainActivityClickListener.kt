/*
 * Handles clicks in MainActivity by the kind k: kind 0 opens the hourly screen, and every other
 * kind asks TimeZones for a MANUAL update of the activity's current location.
 */
package pl.bralavia.funnyweather.support

import android.view.View
import pl.bralavia.funnyweather.LocationInfo
import app.jobs.TimeZones

class MainActivityClickListener(private val activity: MainActivity,
                                private val k: Int
) : View.OnClickListener {
    override fun onClick(v: View) {
        when (k) {
            0 -> {
                activity.openHourlyActivity()
            }
            // Kinds 1, 2 and the else branch have identical bodies, so a change to one usually has
            // to be copied to the others.
            1 -> {
                TimeZones.requestUpdate(
                    activity,
                    LocationInfo.MANUAL,
                    activity.currentLocation
                )
            }
            2 -> {
                TimeZones.requestUpdate(
                    activity,
                    LocationInfo.MANUAL,
                    activity.currentLocation
                )
            }
            else -> {
                TimeZones.requestUpdate(
                    activity,
                    LocationInfo.MANUAL,
                    activity.currentLocation
                )
            }
        }
    }
}
