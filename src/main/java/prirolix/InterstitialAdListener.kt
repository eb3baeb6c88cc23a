/*
 * Forwards InMobi full-screen ad events to the listener of the owning InMobiFullScreenWrapper,
 * cast to AdListener2, so a null listener drops each event. Load and display failures are also
 * sent to ErrorReporter tagged with the wrapper's adName, and unlocked rewards trigger the
 * wrapper's rewardCallback.
 */
package prirolix

import app.ads.AdError2
import app.ads.AdListener2
import reporting.ErrorReporter
import logging.LogLevel
import app.revenue.toAdRevenue
import com.inmobi.ads.AdMetaInfo
import com.inmobi.ads.InMobiAdRequestStatus
import com.inmobi.ads.InMobiInterstitial
import com.inmobi.ads.listeners.InterstitialAdEventListener

class InterstitialAdListener(private val owner: InMobiFullScreenWrapper) :
	InterstitialAdEventListener() {
	
	override fun onAdClicked(inMobiInterstitial: InMobiInterstitial, map: Map<Any, Any>?) {
		(owner.listener as AdListener2?)?.onAdClicked()
	}
	
	override fun onAdDismissed(inMobiInterstitial: InMobiInterstitial) {
		(owner.listener as AdListener2?)?.onAdClosed()
	}
	
	/**
	 * A display failure is always passed on as INTERNAL_ERR, since no status is supplied here.
	 */
	override fun onAdDisplayFailed(inMobiInterstitial: InMobiInterstitial) {
		ErrorReporter.report(LogLevel.AD_FAILED_TO_LOAD, "InMobiInterstitialWrapp",
			"onAdDisplayFailed (${owner.adName})")
		(owner.listener as AdListener2?)?.onAdFailed(AdError2.INTERNAL_ERR)
	}
	
	/**
	 * Revenue comes straight from this display's metadata, unlike the banner listener, which keeps
	 * it from load time.
	 */
	override fun onAdDisplayed(inMobiInterstitial: InMobiInterstitial, metaInfo: AdMetaInfo) {
		(owner.listener as AdListener2?)?.apply {
			onAdImpression()
			onAdRevenue(metaInfo.toAdRevenue())
		}
	}
	
	override fun onAdLoadFailed(
		inMobiInterstitial: InMobiInterstitial,
		adRequestStatus: InMobiAdRequestStatus
	) {
		ErrorReporter.report(LogLevel.AD_FAILED_TO_LOAD, "InMobiInterstitialWrapp",
			"onAdLoadFailed (${owner.adName}): " +
				"error code: ${adRequestStatus.statusCode}, " +
				"msg: ${adRequestStatus.message}")
		(owner.listener as AdListener2?)?.onAdFailed(
			(adRequestStatus.statusCode
				?.let { statusCodeMap[it.ordinal] } ?: -1)
				.let {
					when (it) {
						1, 2 -> AdError2.NETWORK_ERR
						3 -> AdError2.NO_FILL
						in 4..17 -> AdError2.INVALID_REQUEST
						else -> AdError2.INTERNAL_ERR
					}
				})
	}
	
	override fun onAdLoadSucceeded(
		inMobiInterstitial: InMobiInterstitial,
		adMetaInfo: AdMetaInfo
	) {
		(owner.listener as AdListener2?)?.onAdLoaded()
	}
	
	/**
	 * The reward map is ignored; only the callback is invoked, if set.
	 */
	override fun onRewardsUnlocked(
		inMobiInterstitial: InMobiInterstitial,
		rewards: Map<Any, Any>?
	) {
		(owner.rewardCallback as (() -> Unit)?)?.invoke()
	}
	
}
