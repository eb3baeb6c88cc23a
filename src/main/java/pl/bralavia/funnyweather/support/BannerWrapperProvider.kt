package pl.bralavia.funnyweather.support

import ads.bridge.AdMobBannerView
import android.content.Context
import android.view.Gravity
import android.widget.FrameLayout
import app.ads.AdLoader2
import app.ads.AdView2
import app.log.Logger2
import app.network.AdNetworkSelector
import pl.bralavia.funnyweather.ads.AdExceptionWrapper
import prirolix.InMobiBannerWrapper

/**
 * Builds the banner of the network chosen now inside [view] and hooks it to the view's listener.
 * Null in edit mode or when the ad SDK failed to build the banner.
 */
class BannerWrapperProvider(
    private val view: AdBannerView,
    private val context: Context,
) : () -> AdView2? {

    override fun invoke(): AdView2? {
        if (view.isInEditMode) return null
        return try {
            val wrapper = when (AdNetworkSelector.resolveAdNetwork()) {
                AdLoader2.DEFAULT -> AdMobBannerView(context, view.app)
                AdLoader2.INMOBI -> InMobiBannerWrapper(view, context, view.app)
            }
            wrapper.setListener(view.adListenerHolder)
            view.addView(
                wrapper.createView(),
                FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    Gravity.CENTER
                )
            )
            wrapper
        } catch (e: AdExceptionWrapper) {
            Logger2.reportException(true, e)
            null
        }
    }
}
