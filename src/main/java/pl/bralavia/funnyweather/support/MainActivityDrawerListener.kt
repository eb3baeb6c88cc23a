package pl.bralavia.funnyweather.support

import prompt.Prompt
import prompt.PromptStateListener

class MainActivityDrawerListener(private val activity: MainActivity,
                                 private val k: Int
) : PromptStateListener {
    /**
     * Only whereTo 3 or 6 counts. k 0 records the drawer as discovered, any other k the hourly
     * screen, and both clear hourlyDiscoveryShowing.
     */
    override fun onStateChanged(item: Prompt, whereTo: Int) {
        when(k) {
            0 -> {
                if (whereTo == 3 || whereTo == 6) {
                    activity.prefs.edit().putBoolean("drawer_discovered", true).apply()
                    activity.hourlyDiscoveryShowing = false
                }
            }
            else -> {
                if (whereTo == 3 || whereTo == 6) {
                    activity.prefs.edit().putBoolean("hourly_discovered", true).apply()
                    activity.hourlyDiscoveryShowing = false
                }
            }
        }
    }
}
