package ads.slot

import app.ads.AdLoader
import app.ads.AdLoader2
import java.util.concurrent.TimeUnit
import pl.bralavia.funnyweather.AdTypeNative
import reporting.ErrorReporter

/**
 * Load pacing of one native-ad slot. [requester] does the network request; each loaded ad goes
 * to [onLoaded].
 */
class NativeAdLoader(
    label: String,
    network: AdLoader2,
    @JvmField val onLoaded: StateForwarder,
) : AdLoader(label, AdTypeNative.NATIVE, network, { ErrorReporter.getApplication().areAdsEnabled() }) {

    @JvmField
    var requester: NativeAdRequester? = null

    override fun loadAd(force: Boolean) {
        val wasLoading = loading
        super.loadAd(force)
        if (loading && !wasLoading) {
            requester?.load()
        }
    }

    /** Native ads may be shown up to an hour after they were loaded. */
    override fun getValidityMillis(): Long = TimeUnit.HOURS.toMillis(1)
}
