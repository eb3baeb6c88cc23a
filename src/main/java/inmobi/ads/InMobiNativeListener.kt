/*
 * Turns InMobi native ad callbacks into the app's events: a loaded ad goes to the state forwarder,
 * and load, click, failure, impression and revenue events go to the loader's listener. Revenue
 * data from the latest successful load is kept until an impression reports it.
 */
package inmobi.ads

import ads.slot.NativeAd2
import ads.slot.StateForwarder
import app.ads.AdError2
import app.ads.AdRevenue
import logging.LogLevel
import reporting.ErrorReporter
import app.revenue.toAdRevenue
import com.inmobi.ads.AdMetaInfo
import com.inmobi.ads.InMobiAdRequestStatus
import com.inmobi.ads.InMobiAdRequestStatus.StatusCode.*
import com.inmobi.ads.InMobiNative
import com.inmobi.ads.listeners.NativeAdEventListener

class InMobiNativeListener(stateForwarder: StateForwarder, val loader: InMobiNativeAdLoader): NativeAdEventListener() {

    val onLoaded: (NativeAd2) -> Unit = stateForwarder

    private var adMetaInfo: AdRevenue? = null

    override fun onAdLoadSucceeded(p0: InMobiNative, adMetaInfo: AdMetaInfo) {
        onLoaded(InMobiNativeAd(p0))
        loader.listener.onAdLoaded()
        this.adMetaInfo = adMetaInfo.toAdRevenue()
    }

    override fun onAdClicked(p0: InMobiNative) {
        loader.listener.onAdClicked()
    }

    override fun onAdLoadFailed(p0: InMobiNative, p1: InMobiAdRequestStatus) {
        ErrorReporter.report(LogLevel.AD_FAILED_TO_LOAD, TAG, "onAdLoadFailed: " + p1.message)

        // Branches are checked in order, and the range follows the SDK enum's declaration order,
        // so it covers every status code declared between those two; codes matching nothing become
        // INTERNAL_ERR.
        val e = when(p1.statusCode) {
            AD_ACTIVE, EARLY_REFRESH_REQUEST -> AdError2.INTERNAL_ERR
            NETWORK_UNREACHABLE -> AdError2.NETWORK_ERR
            NO_FILL -> AdError2.NO_FILL
            in AD_NOT_REQUESTED..MISSING_REQUIRED_DEPENDENCIES,
            -> AdError2.INVALID_REQUEST
            INTERNAL_ERROR,
            REQUEST_TIMED_OUT,
            INVALID_RESPONSE -> AdError2.INTERNAL_ERR
            else -> AdError2.INTERNAL_ERR
        }
        loader.listener.onAdFailed(e)
    }

    override fun onAdImpression(p0: InMobiNative) {
        loader.listener.onAdImpression()
        // adMetaInfo is null if no load has succeeded on this listener yet, and is passed on as it
        // is.
        loader.listener.onAdRevenue(adMetaInfo)
    }

    companion object {
        private const val TAG = "InMobiNativeAdLoader"
    }
}
