/*
 * Runnable that performs one deferred action on a BaseActivity, chosen by an integer code: 0
 * starts the postponed enter transition, 1 marks the options menu ready and runs pending actions,
 * and any other value adjusts the layout for the navigation bar.
 */
package app.weather.fragments

import pl.bralavia.funnyweather.BaseActivity
import app.platform.isAndroid7OrLater
import app.util4.AppUtils

class DeferredViewAction(
    private val target : BaseActivity,
    private val action: Int
) : Runnable {
    override fun run() {
        when (action) {
            0 -> target.startPostponedEnterTransition()
            1 -> {
                // Runs at most once per activity, because menuReady then stays true. It needs the
                // options menu to exist and the activity not to be destroyed.
                if (!target.menuReady && target.optionsMenu != null && !target.isDestroyed) {
                    target.menuReady = true
                    target.runPendingActions()
                }
            }
            else -> {
                if (AppUtils.isPortrait(target) && AppUtils.hasNavigationBar( target) && (!isAndroid7OrLater() || !target.isInMultiWindowMode)) {
                    val navBarHeight = AppUtils.getNavigationBarHeight(target)
                    // The height is added to the existing bottom padding, so running this action
                    // twice adds it twice.
                    target.onCustomStateChanged(navBarHeight)
                    val rootContainer = target.rootContainer
                    rootContainer?.setPadding(rootContainer.paddingLeft, rootContainer.paddingTop, rootContainer.paddingRight, rootContainer.paddingBottom + navBarHeight)
                }
            }
        }
    }
}
