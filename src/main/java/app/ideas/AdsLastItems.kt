/*
 * Lays out the forecast list as every weather row in order, then every ad row, with the providers
 * row in the final slot. Because of this order, positions map to weather and ad indexes by plain
 * arithmetic, with no lookup tables.
 */
package app.ideas

import androidx.recyclerview.widget.RecyclerView

import java.util.StringJoiner
import pl.bralavia.funnyweather.lfweather.LFWeatherDaily

class AdsLastItems(
		adCount: Int,
		dailies: List<LFWeatherDaily>,
		previousItemManager: ItemManager?,
		diffResultDispatcher: RecyclerView.Adapter<*>?
) : ItemManager(adCount, dailies, previousItemManager, diffResultDispatcher) {

	override fun getWeatherAt(position: Int): LFWeatherDaily {
		// This works because weather rows fill positions 0 through weatherItems.size - 1.
		return weatherItems[position]
	}

	fun assignItemTypes() {
		var writeIndex = 0

		// all weather items first
		for (i in 0 until weatherItems.size) {
			itemTypes[writeIndex++] = 0
		}

		// ads at the end
		for (i in 0 until adCount) {
			itemTypes[writeIndex++] = 1
		}

		// providers row is always last
		@Suppress("KotlinConstantConditions")
		itemTypes[itemTypes.size - 1] = 2
	}

	override fun getAdIndex(position: Int): Int {
		// Ads start right after the weather rows: with 7 weather items, position 8 gives ad index
		// 1.
		val adIndex = position - weatherItems.size
		return adIndex
	}

	override fun toString(): String {
		val sj = StringJoiner(", ", "IItemManager.AdsLast[", "]")
		with(StringBuilder()) {
			setLength(0)
			append("adCount").append("=").append(adCount)
			sj.add(this)
			setLength(0)
			sj.add(append("weatherItemCount").append("=").append(weatherItems.size))
		}
		return sj.toString()
	}
}
