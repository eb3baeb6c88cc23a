package ads.slot

import android.content.Context
import app.ads.RetryTask
import pl.bralavia.funnyweather.BaseActivity

/** Builds the native-ad views and loaders of one ad network. */
interface AdFactory {
    /** A view that owns its ad (list rows). */
    fun createNativeAdView(context: Context): NativeAdView2

    /** A frame for a card that manages the ad itself. */
    fun createNativeAdFrame(context: Context): NativeAdFrame

    /**
     * A requester for [placement]: load events go to [retryTask], each loaded ad to
     * [stateForwarder]. [adUnitName] labels the slot in logs.
     */
    fun createLoader(
        activity: BaseActivity,
        placement: AdPlacement,
        adUnitName: String,
        retryTask: RetryTask,
        stateForwarder: StateForwarder
    ): NativeAdRequester
}
