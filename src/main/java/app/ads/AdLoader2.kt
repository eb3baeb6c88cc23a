package app.ads

import ads.slot.AdFactory
import ads.slot.NativeAdViewFactory
import app.ads2.AdMobAdFactory
import app.network.AdNetworkSelector
import inmobi.ads.InMobiAdFactory
import pl.bralavia.funnyweather.ads.nativecommon.NativeAdCard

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

    companion object {
        /** The network chosen now by remote config ([AdNetworkSelector.resolveAdNetwork]). */
        @JvmStatic
        val instance: AdLoader2
            get() = AdNetworkSelector.resolveAdNetwork()
    }
}
