/*
 * Forwards InMobi banner events to the listener of the owning InMobiBannerWrapper, turning load
 * failures into AdError2 values and keeping revenue data from a successful load so it can be
 * reported with each later impression.
 */
package prirolix

import app.ads.AdError2
import app.ads.AdRevenue
import reporting.ErrorReporter
import logging.LogLevel
import app.revenue.toAdRevenue
import com.inmobi.ads.AdMetaInfo
import com.inmobi.ads.InMobiAdRequestStatus
import com.inmobi.ads.InMobiBanner
import com.inmobi.ads.listeners.BannerAdEventListener

class BannerAdListener(
    private val wrapper: InMobiBannerWrapper
) : BannerAdEventListener() {
	
	/**
	 * Null until the first successful load, then holds revenue data from the latest load.
	 */
	var adInfo: AdRevenue? = null
	
	//region Listener
	
	override fun onAdClicked(inMobiBanner: InMobiBanner, map: Map<Any, Any>?) {
		wrapper.listener?.onAdClicked()
	}
	
	override fun onAdDismissed(inMobiBanner: InMobiBanner) {
		wrapper.listener?.onAdClosed()
	}
	
	override fun onAdImpression(inMobiBanner: InMobiBanner) {
		wrapper.listener?.onAdImpression()
		wrapper.listener?.onAdRevenue(adInfo)
	}
	
	override fun onAdLoadFailed(inMobiBanner: InMobiBanner, adRequestStatus: InMobiAdRequestStatus) {
		ErrorReporter.report(LogLevel.AD_FAILED_TO_LOAD, "InMobiBannerWrapper",
			"onAdLoadFailed: " + adRequestStatus.message)
		// A null status code gives -1 and so INTERNAL_ERR; mapped values 1 or 2 mean network
		// error, 3 no fill, and 4 through 17 an invalid request.
		wrapper.listener?.onAdFailed(
			(adRequestStatus.statusCode?.let { statusCodeMap[it.ordinal] } ?: -1)
				.let {
					when (it) {
						1, 2 -> AdError2.NETWORK_ERR
						3 -> AdError2.NO_FILL
						in 4..17 -> AdError2.INVALID_REQUEST
						else -> AdError2.INTERNAL_ERR
					}
				})
	}
	
	override fun onAdLoadSucceeded(inMobiBanner: InMobiBanner, adMetaInfo: AdMetaInfo) {
		wrapper.listener?.onAdLoaded()
		adInfo = adMetaInfo.toAdRevenue()
	}
	
	//endregion
}
