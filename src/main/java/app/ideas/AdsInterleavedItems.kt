/*
 * Lays out a forecast list with ad rows spread between weather rows, and records which weather
 * item or ad slot each position shows. The constructor builds both lookup maps and fills the
 * inherited itemTypes array. When an adapter is given, it then diffs against the previous manager
 * and sends the changes to that adapter. getWeatherAt and getAdIndex only read the maps, so they
 * answer only for positions that assignItemTypes filled.
 */
package app.ideas

import androidx.recyclerview.widget.AdapterListUpdateCallback
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import java.util.Arrays
import java.util.HashMap
import java.util.StringJoiner

import pl.bralavia.funnyweather.lfweather.LFWeatherDaily

class AdsInterleavedItems(
		adCount: Int,
		dailies: List<LFWeatherDaily>,
		prev: ItemManager?,
		diffDispatcher: RecyclerView.Adapter<*>?
) : ItemManager(adCount, dailies, prev, diffDispatcher) {

	/**
	 * Maps an adapter position to its ad slot index. Both maps are sized as (n / .75) + 1, so
	 * filling n entries needs no rehash at the default load factor.
	 */
	private val adPositions: MutableMap<Int, Int>
	/**
	 * Maps an adapter position to its index in weatherItems.
	 */
	private val weatherPositions: MutableMap<Int, Int>

	init {
		adPositions = HashMap((adCount / .75f).toInt() + 1)
		weatherPositions = HashMap((dailies.size / .75f).toInt() + 1)

		// The maps must exist before this call, because it writes to them while assigning types.
		assignItemTypes()

		if (diffDispatcher != null) {
			// A null previous manager gives an old list of size zero, so every row is reported as
			// inserted.
			val diffResult = DiffUtil.calculateDiff(ForecastDiffCallback(this, previous))
			diffResult.dispatchUpdatesTo(AdapterListUpdateCallback(diffDispatcher))
		}

		// Drops the reference to the old manager once its diff has been dispatched.
		this.previous = null
	}

	override fun getWeatherAt(position: Int): LFWeatherDaily {
		val index = weatherPositions.get(position)
				?: throw IllegalStateException("Item at position $position is not weather (view type ${itemTypes[position]})! $this")
		return weatherItems[index]
	}

	fun assignItemTypes() {
		val items = weatherItems
		val firstBatch = if (items.size < 2) items.size else 2 // f 0->0, 1->1, 2..->2
		// This is the number of weather rows per ad gap. With 7 items and 2 ads it is 7 / 2 = 3;
		// with 3 items and 5 ads it is raised to 1; with no ads it is 0 and only weather is
		// placed.
		val interleavingBatch = adCount.let { if (it == 0) 0 else (items.size / it).coerceAtLeast(1) }
		// Adds one slot for the ad itself, so with a batch of 3 an ad comes every 4 positions
		// after the first batch.
		val interleavingInterval = interleavingBatch + 1

		val itemTypes = itemTypes

		var adIndex = 0
		var weatherIndex = 0

		// item types: 0 = weather, 1 = ad, 2 = providers
		itemTypes.indices.forEach { position ->
			var type: Int

			// The order of checks matters, because running out of ads or weather wins over the
			// spacing rule. Trace for 7 items and 2 ads: positions 0 and 1 are weather, 2 is ad 0,
			// 3 to 5 are weather, 6 is ad 1, and from 7 on every row is weather.
			when {
				// all ads already placed
				adIndex >= adCount -> type = 0

				// all weather items already placed, the rest are ads
				weatherIndex >= items.size -> type = 1

				// no ads to interleave
				interleavingBatch == 0 -> type = 0

				// first batch is always weather
				position < firstBatch -> type = 0

				// non-interleaved position after first batch
				(position - firstBatch) % interleavingInterval != 0 -> type = 0

				// nothing else matched -> it's an ad
				else -> type = 1
			}

			if (type == 1) {
				adPositions[position] = adIndex++
			} else {
				weatherPositions[position] = weatherIndex++
			}

			itemTypes[position] = type
		}

		// Puts the providers row in the final slot. This assumes itemTypes has at least one slot,
		// since index -1 would throw.
		@Suppress("KotlinConstantConditions")
		itemTypes[itemTypes.size - 1] = 2
	}

	override fun getAdIndex(position: Int): Int {
		return adPositions[position]
				?: throw IllegalStateException("Item at position $position is not an ad (view type ${itemTypes[position]})! $this")
	}

	override fun toString(): String {
		val sj = StringJoiner(", ", "IItemManager.AdsInterleaved[", "]")
		sj.add("adCount=$adCount")
		sj.add("weatherItemCount=${weatherItems.size}")
		sj.add("itemTypes=${Arrays.toString(itemTypes)}")

		return sj.toString()
	}
}
