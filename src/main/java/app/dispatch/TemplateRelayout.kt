package app.dispatch

import ads.slot.NativeAdTemplate

/** Posted after a native ad is bound, so the template lays out again with the ad's assets in place. */
class TemplateRelayout(private val view: NativeAdTemplate) : Runnable {

    override fun run() {
        view.requestLayout()
    }
}
