package ads.slot

import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import app.ideas.ScrollListener
import app.theme.AppColors
import app.theme.ColorSetter
import pl.bralavia.funnyweather.BaseActivity
import pl.bralavia.funnyweather.ads.nativecommon.NativeAdCard

/**
 * Native-ad cards of a scrolling card screen: one card per placement, each put right after the
 * weather card of the same index in [container] (after the last one when there are more ads than
 * weather cards). Each slot's VISIBILITY follows whether its card is on screen.
 */
class NativeAdContainer(
    activity: BaseActivity,
    private val container: ViewGroup,
    private val weatherCards: List<View>,
    placements: List<AdPlacement>,
) : AdListAdapter(activity, placements, "cards"), ColorSetter {

    override val slotLabel: String = "card"

    /** Scratch rect for the visibility checks. */
    val bounds = Rect()

    /** True when the ads sit between the weather cards rather than all below them. */
    val interleaved: Boolean = weatherCards.size > 1 && placements.size > 1

    /** The ads the slots hold now. */
    val loadedAds: List<NativeAd2>
        get() = slots.mapNotNull { it.nativeAd }

    private val cards = ArrayList<NativeAdCard>(placements.size)
    private val scrollListener = ScrollListener(this, 1)
    private var colors: AppColors? = null

    init {
        container.viewTreeObserver.addOnScrollChangedListener(scrollListener)
        setSlotCount(placements.size)
        updateCards()
    }

    override fun onEvent(event: LifecycleEvent) {
        super.onEvent(event)
        updateCards()
        scrollListener.onScrollChanged()
    }

    /**
     * Gives every placement its slot and card again (ads are enabled; slots removed while they
     * were off come back and load).
     */
    fun refresh() {
        setSlotCount(placements.size)
        updateCards()
    }

    /** Adds a card for every slot that has none, and drops the cards of removed slots. */
    private fun updateCards() {
        while (cards.size < slots.size) {
            val index = cards.size
            val card = NativeAdCard(container.context)
            card.visibility = View.GONE
            colors?.let { card.setColors(it) }
            val anchor = weatherCards.getOrNull(index) ?: weatherCards.lastOrNull()
            val at = if (anchor == null) container.childCount else container.indexOfChild(anchor) + 1 + countCardsAfter(anchor)
            container.addView(card, at)
            cards.add(card)
            bindAdView(card, index)
        }
    }

    /** Ad cards already placed right after [anchor], so a later card goes below them. */
    private fun countCardsAfter(anchor: View): Int {
        var count = 0
        var i = container.indexOfChild(anchor) + 1
        while (i < container.childCount && container.getChildAt(i) is NativeAdCard) {
            count++
            i++
        }
        return count
    }

    override fun onSlotRemoved(slot: AdSlot) {
        val card = slot.adView as NativeAdCard? ?: return
        card.destroyAd()
        container.removeView(card)
        cards.remove(card)
    }

    override fun setColors(colors: AppColors) {
        this.colors = colors
        cards.forEach { it.setColors(colors) }
    }
}
