package pl.bralavia.funnyweather.support

import drawer.DrawerEventListener
import drawer.DrawerPanel

class MainActivityDrawerListener(private val activity: MainActivity,
                                 private val k: Int
) : DrawerEventListener {
    /**
     * Only whereTo 3 or 6 counts. k 0 records the drawer as discovered, any other k the hourly
     * screen, and both clear discoveryPending.
     */
    override fun onDrawerEvent(item: DrawerPanel, whereTo: Int) {
        when(k) {
            0 -> {
                if (whereTo == 3 || whereTo == 6) {
                    activity.prefs.edit().putBoolean("drawer_discovered", true).apply()
                    activity.discoveryPending = false
                }
            }
            else -> {
                if (whereTo == 3 || whereTo == 6) {
                    activity.prefs.edit().putBoolean("hourly_discovered", true).apply()
                    activity.discoveryPending = false
                }
            }
        }
    }
}
