/*
 * Forwards a darkness result to the activity only for the first result or a change from the last
 * one, and never once the activity is destroyed.
 */
package pl.bralavia.funnyweather

import pl.bralavia.funnyweather.support.BooleanListener

class ForegroundListener(private val activity: BaseActivity) : BooleanListener {
    override fun onResult(dark: Boolean) {
        if (!activity.themeApplied || activity.pendingRefresh != dark) {
            if (!activity.isDestroyed) {
                activity.pendingRefresh = dark
                activity.themeApplied = true
                activity.onDarknessChanged(dark)
            }
        }
    }
}
