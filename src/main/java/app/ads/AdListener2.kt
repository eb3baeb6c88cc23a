package app.ads

/** Events of one ad (banner, native, interstitial or rewarded), whatever its network. */
interface AdListener2 {
    fun onAdLoaded() {}

    fun onAdFailed(error: AdError2) {}

    fun onAdImpression() {}

    fun onAdClicked() {}

    /** The full-screen ad was dismissed or the banner's overlay closed. */
    fun onAdClosed() {}

    /** Null when the network reported no revenue data. */
    fun onAdRevenue(revenue: AdRevenue?) {}
}
