package app.ads

import ads.bridge.AdMobBannerView
import ads.slot.AdFactory
import android.content.Context
import ads.slot.NativeAdViewFactory
import app.ads2.AdMobAdFactory
import app.network.AdNetworkSelector
import inmobi.ads.InMobiAdFactory
import pl.bralavia.funnyweather.ads.nativecommon.NativeAdCard
import pl.bralavia.funnyweather.support.AdBannerView
import pl.bralavia.funnyweather.support.LApplication
import prirolix.InMobiBannerWrapper

/** Ad networks the app can show ads from; [adNetwork] is the remote AD_NETWORK value. */
enum class AdLoader2(val adNetwork: String) {
    /** Google AdMob. */
    DEFAULT("default"),
    INMOBI("inmobi");

    /** Native-ad views and loaders of this network. */
    val adFactory: AdFactory
        get() = when (this) {
            DEFAULT -> AdMobAdFactory
            INMOBI -> InMobiAdFactory
        }

    /** Cards for list ad rows; each card takes its frame from the network chosen at creation. */
    val adViewFactory: NativeAdViewFactory
        get() = NativeAdViewFactory { context -> NativeAdCard(context) }

    /** A banner of this network for [view] (MenuNavigationAction puts it in the view under its label). */
    fun createAd(view: AdBannerView, context: Context, app: LApplication): AdView2 = when (this) {
        DEFAULT -> AdMobBannerView(context, app)
        INMOBI -> InMobiBannerWrapper(view, context, app)
    }

    companion object {
        /** The network chosen now by remote config ([AdNetworkSelector.resolveAdNetwork]). */
        @JvmStatic
        val instance: AdLoader2
            get() = AdNetworkSelector.resolveAdNetwork()
    }
}
