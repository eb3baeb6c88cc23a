/*
 * Builds an auto-refreshing InMobi banner for a context, picking the InMobi placement from the
 * hosting BannerAdActivity's ad unit id and the refresh interval from a feature flag.
 */
package prirolix

import android.content.Context
import reporting.reportException
import com.inmobi.ads.InMobiBanner
import pl.bralavia.funnyweather.BannerAdActivity
import pl.bralavia.funnyweather.FeatureFlags

internal object InMobiBannerFactory {
	
	
	fun createBanner(ctx: Context): InMobiBanner {
		
		// A context that is not a BannerAdActivity is reported as a non-fatal error and given a
		// default unit id, whose placement is also used for any unknown id.
		val unitId = ctx.let {
			if (it is BannerAdActivity) {
				it.adUnitId
			} else {
				val msg = "This context should be a LBannerActivity: $it"
				reportException(
					false,
					IllegalArgumentException(
						msg
					)
				)
				"ca-app-pub-0000000000000000/0000000003"
			}
		}
		// maps the ad unit to its InMobi placement
		val insertionId = when (unitId) {
			"ca-app-pub-0000000000000000/0000000001" -> 1000000000001
			"ca-app-pub-0000000000000000/0000000002" -> 1000000000002
			"ca-app-pub-0000000000000000/0000000003" -> 1000000000003
			"ca-app-pub-0000000000000000/0000000004" -> 1000000000004
			else -> 1000000000003
		}
		
		return InMobiBanner(ctx, insertionId).apply {
			// Clamped to 20–300 seconds, so a flag value of 10 becomes 20 and 600 becomes 300.
			val refreshRate = FeatureFlags.AD_EXPOSURE_SECONDS_INMOBI_BANNER.value()
				.toInt()
				.coerceIn(20, 300)
			setRefreshInterval(refreshRate)
			setEnableAutoRefresh(true)
		}
	}
}
