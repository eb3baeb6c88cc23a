/*
 * Manages one AdSlot for each placement, up to a requested count, and passes lifecycle events on
 * to every slot. The adapter keeps its own per-event flags so that slots created later start with
 * the adapter's current event states. VISIBILITY is forwarded to slots but never stored there, so
 * new slots don't inherit it. setSlotCount grows or shrinks the slot list, and bindAdView attaches
 * a view to a slot and either shows the slot's cached ad or asks the slot to load one.
 */
package ads.slot

import app.log.Logger2
import app.view.FullEnumMap
import pl.bralavia.funnyweather.BaseActivity

abstract class AdListAdapter protected constructor(
    val activity: BaseActivity,
    placements: List<AdPlacement>,
    val label: String
) {
    val placements: List<AdPlacement> = placements
    val slots: ArrayList<AdSlot> = ArrayList(placements.size)
    /**
     * Read once through the lazy companion value, and also the starting flag for every event; when
     * it is false every event starts inactive, so slots stay PAUSED until each event is activated.
     */
    val preloadEnabled: Boolean = preloadFlag.value
    val lifecycleStates: FullEnumMap<LifecycleEvent, Boolean> = FullEnumMap(LifecycleEvent::class.java) { preloadEnabled }

    protected abstract val slotLabel: String

    protected open fun onSlotRemoved(slot: AdSlot) {}

    open fun onEvent(event: LifecycleEvent) {
        // VISIBILITY is skipped here, so a slot created later does not inherit the current
        // visibility.
        if (event != LifecycleEvent.VISIBILITY) {
            lifecycleStates.put(event, true)
        }
        slots.forEach { it.setEventActive(event) }
    }

    fun dispatchEventInactive(event: LifecycleEvent) {
        if (event != LifecycleEvent.VISIBILITY) {
            lifecycleStates.put(event, false)
        }
        slots.forEach { it.setEventInactive(event) }
    }

    fun setSlotCount(count: Int) {
        // Example: with 3 placements, 1 slot and count 5, clamped is 3 and target is 2, so slots 1
        // and 2 are created; a count of -1 clamps to 0 and removes every slot.
        val clamped = count.coerceIn(0, placements.size)
        val oldSize = slots.size
        val target = clamped - oldSize
        if (target == 0) return
        if (target > 0) {
            for (i in 0 until target) {
                val slot = AdSlot(activity, oldSize + i, label, placements[oldSize + i], slotLabel, preloadEnabled)
                // A new slot takes over every event that is already active for the adapter
                for ((event, active) in lifecycleStates.entries) {
                    // An inactive adapter event is cleared on the slot as well.
                    slot.lifecycleStates[event] = active
                }
                slots.add(slot)
            }
        } else {
            // Removing from the end keeps each remaining slot at the index it was created with.
            for (i in oldSize - 1 downTo clamped) {
                val slot = slots[i]
                // A slot that is already destroyed is not sent DESTROYED a second time.
                if (!slot.destroyed) {
                    slot.onStateChanged(LifecycleEvent.LIFECYCLE, LifecycleState.DESTROYED)
                }
                onSlotRemoved(slot)
                slot.adView = null
                slot.nativeAd = null
                slots.removeAt(i)
            }
            // When preloading is off and slots remain, each remaining slot calls tryLoad, which
            // loads only if that slot is RESUMED and ads are enabled.
            if (clamped > 0 && !preloadEnabled) {
                slots.forEach { it.tryLoad() }
            }
        }
    }

    fun bindAdView(adView: AdView2, slotIndex: Int) {
        // An index outside the slot list is ignored.
        if (slotIndex < slots.size && slotIndex >= 0) {
            val slot = slots[slotIndex]
            slot.adView = adView
            val currentAd = slot.nativeAd
            // With no ad, or a destroyed one, the slot loads a new ad; the loader callback then
            // sets it on this view.
            if (currentAd == null || currentAd.isDestroyed) {
                slot.tryLoad()
            } else {
                adView.setNativeAd(currentAd)
            }
        }
    }

    companion object {
        /**
         * NONE mode adds no locking; the value is computed once, on first access.
         */
        private val preloadFlag = lazy(LazyThreadSafetyMode.NONE) {
            Logger2.isDebugBuild
        }
    }
}
