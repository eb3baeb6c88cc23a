package prirolix

import android.content.Context
import app.ads.AdListener2
import com.inmobi.ads.InMobiInterstitial
import kotlinx.coroutines.delay
import pl.bralavia.funnyweather.Callback
import pl.bralavia.funnyweather.support.LApplication

/**
 * An InMobi full-screen ad (interstitial or rewarded) of placement [placementId]. Events go to
 * [listener]; a granted reward calls [rewardCallback]. The SDK object is built on the first load,
 * after InMobi has been initialised.
 */
class InMobiFullScreenWrapper(
    private val context: Context,
    val adName: String,
    private val placementId: Long,
) {
    @JvmField
    var listener: AdListener2? = null

    @JvmField
    var rewardCallback: (() -> Unit)? = null

    private var interstitial: InMobiInterstitial? = null

    val isReady: Boolean
        get() = interstitial?.isReady == true

    /** Waits [delayMillis], then loads once InMobi is initialised; nothing when ads got disabled meanwhile. */
    suspend fun loadScheduled(app: LApplication, delayMillis: Long) {
        delay(delayMillis)
        Callback.INMOBI.awaitCallback()
        if (app.areAdsEnabled()) {
            load()
        }
    }

    fun load() {
        val ad = interstitial ?: InMobiInterstitial(context, placementId, InterstitialAdListener(this))
            .also { interstitial = it }
        ad.load()
    }

    /** Shows the loaded ad; false when none is ready. */
    fun show(): Boolean {
        val ad = interstitial ?: return false
        if (!ad.isReady) return false
        ad.show()
        return true
    }
}
