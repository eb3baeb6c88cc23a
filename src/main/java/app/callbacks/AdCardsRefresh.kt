package app.callbacks

import ads.slot.NativeAdContainer

/** Refreshes the native ad cards of the current-weather screen (posted once ads are known to be enabled). */
class AdCardsRefresh(private val adCards: NativeAdContainer) : Runnable {
    override fun run() {
        adCards.refresh()
    }
}
