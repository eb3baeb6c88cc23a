package app.placement

import java.util.Collections
import java.util.WeakHashMap
import pl.bralavia.funnyweather.BaseActivity

/**
 * The activities alive while a placement serves ads: BaseActivity registers itself in onCreate
 * and removes itself in onDestroy. Held weakly, since an activity created while ads were enabled
 * is not removed when ads were disabled before it was destroyed. Main thread only.
 */
class PlacementActivities {
    private val live: MutableSet<BaseActivity> = Collections.newSetFromMap(WeakHashMap())

    val size: Int
        get() = live.size

    fun register(activity: BaseActivity) {
        live.add(activity)
    }

    fun remove(activity: BaseActivity) {
        live.remove(activity)
    }

    operator fun contains(activity: BaseActivity): Boolean = activity in live
}
