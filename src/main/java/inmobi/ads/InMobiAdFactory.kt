/*
 * Supplies the ad-slot layer with InMobi-backed pieces: a native ad view, a template frame and a
 * loader whose placement ID follows from the requested placement. As a stateless singleton, it
 * builds new objects on each call.
 */
package inmobi.ads

import ads.slot.AdFactory
import ads.slot.AdPlacement
import ads.slot.FeedPlacement
import ads.slot.ForecastPlacement
import ads.slot.MainPlacement
import ads.slot.NativeAdFrame
import ads.slot.NativeAdView2
import ads.slot.StateForwarder
import android.content.Context
import app.ads.RetryTask
import ads.slot.NativeAdRequester
import pl.bralavia.funnyweather.BaseActivity

object InMobiAdFactory: AdFactory {
    override fun createNativeAdView(context: Context): NativeAdView2 {
        return InMobiNativeAdView(context)
    }

    override fun createNativeAdFrame(context: Context): NativeAdFrame {
        return InMobiTemplateAdView(context)
    }

    override fun createLoader(
        activity: BaseActivity,
        placement: AdPlacement,
        adUnitName: String,
        retryTask: RetryTask,
        stateForwarder: StateForwarder
    ): NativeAdRequester {
        // Each placement value maps to one fixed numeric ID; these when expressions have no else
        // branch, so a new placement value needs its ID added here before the code compiles.
        val placementId = when(placement) {
            is MainPlacement -> when(placement) {
                MainPlacement.STARTUP -> 1723153372451L
                MainPlacement.NOTIFICATIONS -> 1722467793345L
                MainPlacement.WIDGETS -> 1725107254996L
                MainPlacement.HOURLY -> 1725172261782L
                MainPlacement.PULL_DOWN -> 1722338248301L
            }

            is FeedPlacement -> when(placement) {
                FeedPlacement.STANDARD -> 1724409342498L
                FeedPlacement.ALERTS_AND_PHENOMENON -> 1724231514421L
                FeedPlacement.NEWS -> 1724944604158L
            }

            is ForecastPlacement -> when(placement) {
                ForecastPlacement.DAILY -> 1443164204409998L
                ForecastPlacement.HOURLY -> 1722559316479L
                ForecastPlacement.PHENOMENON -> 1723193908388L
            }
        }

        // The retry task and state forwarder pass straight through to the loader, which reports
        // results to them.
        return InMobiNativeAdLoader(activity, placementId, retryTask, stateForwarder)
    }
}
