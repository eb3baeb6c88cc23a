package app.ads2

import android.content.Context
import ads.bridge.BasicListenerInfo
import ads.bridge.ForwardingAdListener
import ads.slot.AdFactory
import ads.slot.AdPlacement
import ads.slot.BannerSlot
import ads.slot.InterstitialSlot
import ads.slot.NativeAdFrame
import ads.slot.NativeAdView2
import ads.slot.NativeSlot
import ads.slot.StateForwarder
import app.ads.AdListener2
import app.errors.ErrorReporter
import app.lson.WidgetHost
import pl.bralavia.funnyweather.BaseActivity

object AdMobAdFactory : AdFactory {

    override fun createTemplate(context: Context): NativeAdFrame =
        NativeAdTemplateView(context)

    override fun createBanner(context: Context): NativeAdView2 =
        ApacheLicense(context)

    override fun createLoader(
        activity: BaseActivity,
        placement: AdPlacement,
        adUnitName: String,
        listener: AdListener2,
        err: StateForwarder
    ): WidgetHost {
        // The loader gets the application from ErrorReporter rather than the activity passed in.
        val application = ErrorReporter.getApplication()
        // The when has no else branch, so any new slot type or value needs its own unit id here
        // before this compiles.
        val unitId = when (placement) {
            is BannerSlot -> when (placement) {
                BannerSlot.PRIMARY -> "ca-app-pub-0000000000000000/0000000001"
                BannerSlot.FALLBACK -> "ca-app-pub-0000000000000000/0000000002"
                BannerSlot.BOTTOM -> "ca-app-pub-0000000000000000/0000000003"
            }
            is InterstitialSlot -> when (placement) {
                InterstitialSlot.PRIMARY -> "ca-app-pub-0000000000000000/0000000004"
                InterstitialSlot.FALLBACK -> "ca-app-pub-0000000000000000/0000000005"
                InterstitialSlot.OUT -> "ca-app-pub-0000000000000000/0000000006"
            }
            is NativeSlot -> when (placement) {
                NativeSlot.CITIES -> "ca-app-pub-0000000000000000/0000000007"
                NativeSlot.FEED -> "ca-app-pub-0000000000000000/0000000008"
                NativeSlot.FORECAST -> "ca-app-pub-0000000000000000/0000000009"
                NativeSlot.DETAILS -> "ca-app-pub-0000000000000000/0000000010"
                NativeSlot.MAP -> "ca-app-pub-0000000000000000/0000000011"
            }
        }

        // adUnitName only labels the listener, and the unit actually requested is unitId.
        val l = ForwardingAdListener(0, listener, BasicListenerInfo(adUnitName))
        return DispatchRunnable(application, unitId, l, err)
    }
}
