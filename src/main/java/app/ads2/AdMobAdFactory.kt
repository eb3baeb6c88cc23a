/*
 * Supplies the AdMob implementations of the ad slot factory: template frames, native ad views and
 * loaders. createLoader resolves a placement to its ad unit id string. It wraps the caller's retry
 * listener in a forwarding listener and passes both, with the error forwarder, to a native ad
 * loader bound to the application.
 */
package app.ads2

import android.content.Context
import ads.bridge.BasicListenerInfo
import ads.bridge.ForwardingAdListener
import ads.slot.AdFactory
import ads.slot.AdPlacement
import ads.slot.FeedPlacement
import ads.slot.ForecastPlacement
import ads.slot.MainPlacement
import ads.slot.NativeAdFrame
import ads.slot.NativeAdRequester
import ads.slot.NativeAdView2
import ads.slot.StateForwarder
import app.ads.RetryTask
import reporting.ErrorReporter
import pl.bralavia.funnyweather.BaseActivity

object AdMobAdFactory : AdFactory {

    override fun createNativeAdFrame(context: Context): NativeAdFrame =
        NativeAdTemplateView(context)

    override fun createNativeAdView(context: Context): NativeAdView2 =
        AdMobNativeAdView(context)

    override fun createLoader(
        activity: BaseActivity,
        placement: AdPlacement,
        adUnitName: String,
        listener: RetryTask,
        err: StateForwarder
    ): NativeAdRequester {
        // The loader is built on the application from the error reporter, not on the activity
        // argument.
        val application = ErrorReporter.getApplication()
        // This when is an expression, so it must cover every placement type and every enum
        // constant; a new constant will not compile until it has a unit id.
        val unitId = when (placement) {
            is MainPlacement -> when (placement) {
                MainPlacement.STARTUP -> "ca-app-pub-0000000000000000/0000000001"
                MainPlacement.NOTIFICATIONS -> "ca-app-pub-0000000000000000/0000000002"
                MainPlacement.WIDGETS -> "ca-app-pub-0000000000000000/0000000003"
                MainPlacement.HOURLY -> "ca-app-pub-0000000000000000/0000000004"
                MainPlacement.PULL_DOWN -> "ca-app-pub-0000000000000000/0000000005"
            }
            is FeedPlacement -> when (placement) {
                FeedPlacement.STANDARD -> "ca-app-pub-0000000000000000/0000000006"
                FeedPlacement.ALERTS_AND_PHENOMENON -> "ca-app-pub-0000000000000000/0000000007"
                FeedPlacement.NEWS -> "ca-app-pub-0000000000000000/0000000008"
            }
            is ForecastPlacement -> when (placement) {
                ForecastPlacement.DAILY -> "ca-app-pub-0000000000000000/0000000009"
                ForecastPlacement.HOURLY -> "ca-app-pub-0000000000000000/0000000010"
                ForecastPlacement.PHENOMENON -> "ca-app-pub-0000000000000000/0000000011"
            }
        }

        // adUnitName only labels the listener info; the loader's unit id comes from the placement.
        val l = ForwardingAdListener(0, listener, BasicListenerInfo(adUnitName))
        return AdMobNativeAdLoader(application, unitId, l, err)
    }
}
