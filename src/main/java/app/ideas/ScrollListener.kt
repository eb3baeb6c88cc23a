/*
 * On each scroll change, marks the VISIBILITY lifecycle event active or inactive for ad slots,
 * depending on whether any part of the slot's view is on screen. Kind 0 walks a
 * `ForecastAdapter`'s ad row holders and maps each adapter position to a slot index. Other kinds
 * walk a `NativeAdContainer`'s slots directly.
 */
package app.ideas

import android.view.ViewTreeObserver
import app.theme.ColorSetter
import ads.slot.LifecycleEvent
import ads.slot.NativeAdContainer
import pl.bralavia.funnyweather.ads.nativecommon.NativeAdCard

class ScrollListener(
    val owner: ColorSetter,
    val kind: Int
) : ViewTreeObserver.OnScrollChangedListener {

    override fun onScrollChanged() {
        when (kind) {
            0 -> {
                val adapter = owner as ForecastAdapter
                val ctrl = adapter.adController
                if (ctrl != null) {
                    val slots = ctrl.slots
                    // Nothing is updated without a controller or with an empty slot list.
                    if (slots.size > 0) {
                        var noActiveRows = true
                        val iterator = adapter.adViewHolders.iterator()
                        while (iterator.hasNext()) {
                            val holder = iterator.next() as AdRowHolder
                            val pos = holder.bindingAdapterPosition
                            // -1 is RecyclerView's no-position value, so unbound holders are
                            // skipped. `noActiveRows` stays true only when every holder is
                            // unbound.
                            if (pos != -1) {
                                val slotIndex = adapter.itemManager.getAdIndex(pos)
                                val isVisible =
                                    holder.itemView.getLocalVisibleRect(adapter.visibleRect)
                                val event = LifecycleEvent.VISIBILITY
                                if (isVisible) {
                                    slots[slotIndex].setEventActive(event)
                                } else {
                                    slots[slotIndex].setEventInactive(event)
                                }
                                noActiveRows = false
                            }
                        }
                        // With no bound ad rows, a ScrollNotifier is posted so the adapter's
                        // scroll listener runs again on a later pass (the next frame, 16 ms on).
                        if (noActiveRows) {
                            adapter.handler.postDelayed(ScrollNotifier(adapter, 1), 16L)
                        }
                    }
                }
            }
            else -> {
                val containerView = owner as NativeAdContainer
                val containerSlots = containerView.slots
                for (slot in containerSlots) {
                    // Slots without a card are skipped, so their VISIBILITY state is left as it
                    // was.
                    val card = slot.adView as NativeAdCard?
                    if (card == null) {
                        continue
                    }
                    if (card.getLocalVisibleRect(containerView.bounds)) {
                        slot.setEventActive(LifecycleEvent.VISIBILITY)
                        continue
                    }
                    slot.setEventInactive(LifecycleEvent.VISIBILITY)
                }
            }
        }
    }
}
