/*
 * Switches MainActivity to the custom location with the given number. It logs the change, selects
 * that location, forces a weather refresh, and sends a switch_cust_loc event carrying the number.
 * It then offers an interstitial ad in the app-wide scope.
 */
package pl.bralavia.funnyweather.support

import app.log.Logger2
import pl.bralavia.funnyweather.AnalyticsHelper
import pl.bralavia.funnyweather.AnalyticsHolder
import pl.bralavia.funnyweather.Location2
import app.network.InterstitialPresenter

class SwitchLocationAction(
    private val activity: MainActivity,
    private val location: Int
) : Function0<Unit> {
    override fun invoke() {
        val self = activity
        Logger2.error("MainActivity", "handleMultiLocations: switching ${self.currentLocation}\u2192$location")
        self.setSelectedLocation(Location2.custom(location))
        self.refreshWeather(true, false)
        AnalyticsHolder.instance.sendEvent(AnalyticsHelper.bundleOrNull(location.toString()), "switch_cust_loc")
        InterstitialPresenter.showInterstitial(self.wholeAppScope, self, true)
    }
}
