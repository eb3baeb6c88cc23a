/*
 * Wraps a Google Mobile Ads AdView behind the app's AdView2 interface for banner slots.
 * Construction picks the banner type, creates the AdView, and then sets its unit id, size and
 * paid-event forwarding in that order. After that, createView, load, pause, resume and destroy
 * pass straight through to that AdView. setListener attaches a forwarding AdListener tagged with
 * an AdMobBannerInfo. Every step turns any Throwable except OutOfMemoryError into an
 * AdExceptionWrapper, so callers handle a single exception type.
 */
package ads.bridge

import android.content.Context
import android.view.View

import com.google.android.gms.ads.AdView

import app.ads.AdListener2
import app.ads.AdRequestFactory
import app.ads.AdView2
import app.background.AdRevenueForwarder
import app.core2.BannerNames
import app.init.BannerTypeSelector
import app.log.Logger2
import pl.bralavia.funnyweather.BannerAdActivity
import pl.bralavia.funnyweather.ads.AdExceptionWrapper
import pl.bralavia.funnyweather.support.LApplication

class AdMobBannerView(
    context: Context,
    app: LApplication,
) : AdView2(context, app) {
    /**
     * Declared before adView and the init block, so it is already set when the ad size is derived
     * from it below.
     */
    val bannerType: BannerType = BannerTypeSelector.getBannerType()

    val adView: AdView = try {
        AdView(context)
    } catch (e: Throwable) {
        if (e is OutOfMemoryError) throw e
        throw AdExceptionWrapper(e)
    }

    init {
        try {
            val adUnitId =
                if (context is BannerAdActivity) {
                    context.adUnitId
                } else {
                    // A context that is not a BannerAdActivity is reported rather than thrown, and
                    // the banner continues with the fixed id string below.
                    Logger2.reportException(false, IllegalArgumentException("This context should be a LBannerActivity: $context"))
                    "ca-app-pub-0000000000000000/0000000000"
                }

            adView.adUnitId = adUnitId
            val size = bannerType.toAdSize(context)
            adView.setAdSize(size)
            // The lambda reads listener each time it is invoked, so a listener set later through
            // setListener still receives revenue events.
            adView.onPaidEventListener = AdRevenueForwarder { listener }
            val infoString = BannerNames.bannerNameForAdUnit(adUnitId)
            Logger2.info("AdMobBanner", "<init>: with type: $bannerType, and size: $size; $infoString")
        } catch (e: Throwable) {
            if (e is OutOfMemoryError) throw e
            throw AdExceptionWrapper(e)
        }
    }

    override fun createView(): View {
        return adView
    }

    override fun load() {
        try {
            adView.loadAd(AdRequestFactory.createRequest())
        } catch (e: Throwable) {
            if (e is OutOfMemoryError) throw e
            throw AdExceptionWrapper(e)
        }
    }

    override fun pause() {
        try {
            adView.pause()
        } catch (e: Throwable) {
            if (e is OutOfMemoryError) throw e
            throw AdExceptionWrapper(e)
        }
    }

    override fun resume() {
        try {
            adView.resume()
        } catch (e: Throwable) {
            if (e is OutOfMemoryError) throw e
            throw AdExceptionWrapper(e)
        }
    }

    override fun setListener(listener: AdListener2?) {
        this.listener = listener
        // A null listener only clears the field; the AdListener already installed on adView stays
        // in place.
        if (listener == null) return
        try {
            // The request info is rebuilt from the id stored on adView, so it matches whatever id
            // the init block assigned.
            val adUnitName = BannerNames.bannerNameForAdUnit(adView.adUnitId)
            val requestInfo = AdMobBannerInfo(adUnitName, bannerType)
            adView.setAdListener(DefaultForwardingAdListener(0, listener, requestInfo))
        } catch (e: Throwable) {
            if (e is OutOfMemoryError) throw e
            throw AdExceptionWrapper(e)
        }
    }

    override fun destroy() {
        try {
            adView.destroy()
        } catch (e: Throwable) {
            if (e is OutOfMemoryError) throw e
            throw AdExceptionWrapper(e)
        }
    }
}
