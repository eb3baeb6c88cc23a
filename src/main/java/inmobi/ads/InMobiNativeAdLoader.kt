/*
 * Starts an InMobi native ad request for one placement ID; results come back through
 * nativeListener, which forwards them to the state forwarder and to the retry task held as
 * listener.
 */
package inmobi.ads

import ads.slot.NativeAdRequester
import ads.slot.StateForwarder
import androidx.lifecycle.lifecycleScope
import app.ads.AdListener2
import app.ads.RetryTask
import com.inmobi.ads.InMobiNative
import kotlinx.coroutines.launch
import pl.bralavia.funnyweather.BaseActivity
import pl.bralavia.funnyweather.Callback

class InMobiNativeAdLoader(private val activity: BaseActivity, private val placementId: Long, retryTask: RetryTask, stateForwarder: StateForwarder):
    NativeAdRequester() {

    val nativeListener = InMobiNativeListener(stateForwarder, this)
    val listener: AdListener2 = retryTask

    override fun load() {
        // Runs in the activity's lifecycle scope, so it is cancelled once the activity is
        // destroyed; every load makes a new InMobiNative after ensureInitialized.
        activity.lifecycleScope.launch {
            Callback.INMOBI.ensureInitialized()
            val native = InMobiNative(activity, placementId, nativeListener)
            native.load()
        }
    }
}
