package app.ideas

import androidx.recyclerview.widget.RecyclerView
import pl.bralavia.funnyweather.lfweather.LFWeatherDaily

/**
 * Row layout of the week list: one row per day, [adCount] native-ad rows and the providers row, which is always
 * last. [itemTypes] holds each row's type (0 weather, 1 ad, 2 providers); subclasses fill it and map rows to days
 * and ads. [previous] is the manager being replaced, kept only until the subclass has diffed against it.
 */
abstract class ItemManager(
    @JvmField val adCount: Int,
    dailies: List<LFWeatherDaily>,
    @JvmField var previous: ItemManager?,
    diffDispatcher: RecyclerView.Adapter<*>?,
) {
    @JvmField
    val weatherItems: List<LFWeatherDaily> = dailies

    @JvmField
    val itemTypes: IntArray = IntArray(dailies.size + adCount + 1)

    /** The day shown at a weather row; other rows throw. */
    abstract fun getWeatherAt(position: Int): LFWeatherDaily

    /** The ad slot shown at an ad row. */
    abstract fun getAdIndex(position: Int): Int
}
