/*
 * Builds the week list's ItemManager. A remote setting chooses between ads interleaved with the
 * days and ads placed after them.
 */
package app.init

import androidx.recyclerview.widget.AdapterListUpdateCallback
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.ideas.AdsInterleavedItems
import app.ideas.AdsLastItems
import app.ideas.ForecastDiffCallback
import app.ideas.ItemManager
import pl.bralavia.funnyweather.NotificationSettings
import pl.bralavia.funnyweather.lfweather.LFWeatherDaily

/** Builds the row layout of the week list. */
object WeekItemManagers {

    @JvmStatic
    fun createItemManager(position: Int, dailies: List<LFWeatherDaily>, previous: ItemManager?, adapter: RecyclerView.Adapter<*>?): ItemManager {
        val manager: ItemManager
        if (NotificationSettings.WEEK_FRAGMENT_NATIVE_ADS_INTERLEAVED.isEnabled()) {
            manager = AdsInterleavedItems(position, dailies, previous, adapter)
        } else {
            // In the ads-after layout, row types are assigned first. When an adapter is given, the
            // diff from the previous manager is then dispatched to it. Afterwards previous is
            // cleared, so the replaced manager is not held once it has been diffed.
            val items = AdsLastItems(position, dailies, previous, adapter)
            manager = items
            items.assignItemTypes()
            if (adapter != null) {
                val old = manager.previous
                DiffUtil.calculateDiff(ForecastDiffCallback(manager, old)).dispatchUpdatesTo(AdapterListUpdateCallback(adapter))
            }
            manager.previous = null
        }
        return manager
    }
}
