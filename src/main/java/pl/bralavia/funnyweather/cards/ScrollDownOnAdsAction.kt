/*
 * Scrolls the view to its bottom when no ads are loaded, or when ads are interleaved and at most
 * two are loaded. For example, interleaved with 2 ads scrolls, while non-interleaved with 1 ad
 * does not.
 */
package pl.bralavia.funnyweather.cards

import ads.slot.NativeAdContainer
import android.view.View
import androidx.core.widget.NestedScrollView

class ScrollDownOnAdsAction(
    private val scrollView: NestedScrollView,
    private val adCards: NativeAdContainer
) : Function0<Unit> {
    override fun invoke() {
        if (adCards.loadedAds.isEmpty()
            || (adCards.interleaved && adCards.loadedAds.size <= 2)
        ) {
            scrollView.fullScroll(View.FOCUS_DOWN)
        }
    }
}
