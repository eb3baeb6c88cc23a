/*
 * Receives AdMob interstitial load results and hands them to the owning AdMobInterstitialWrapper.
 * Failures are logged and mapped to AdError2. A loaded ad is stored on the wrapper, with its
 * full-screen and revenue callbacks attached, before the listener hears of it, so the listener can
 * show it straight away.
 */
package ads.bridge

import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

import app.background.AdRevenueForwarder
import app.ads.AdError2
import logging.LogLevel
import reporting.ErrorReporter

class AdMobInterstitialLoadCallback(
    val loaderState: AdMobInterstitialWrapper
) : InterstitialAdLoadCallback() {

    override fun onAdFailedToLoad(error: LoadAdError) {
        ErrorReporter.report(LogLevel.AD_FAILED_TO_LOAD, "AdMobInterstitial", "onAdFailedToLoad (${loaderState.adUnitName}): $error")
        loaderState.listener?.onAdFailed(
            when (error.code) {
                0 -> AdError2.INTERNAL_ERR
                1 -> AdError2.INVALID_REQUEST
                2 -> AdError2.NETWORK_ERR
                3 -> AdError2.NO_FILL
                8 -> AdError2.INVALID_REQUEST
                9 -> AdError2.NO_FILL
                11 -> AdError2.INVALID_REQUEST
                else -> AdError2.UNKNOWN
            }
        )
    }

    override fun onAdLoaded(interstitial: InterstitialAd) {
        loaderState.apply {
            this.interstitialAd = interstitial
            interstitial.fullScreenContentCallback = FullScreenAdCallback(this)
            interstitial.onPaidEventListener = AdRevenueForwarder { listener }
        }
        loaderState.listener?.onAdLoaded()
    }
}
