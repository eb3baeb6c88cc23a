/*
 * Tells a SortedList of Ideas how to order and match its items according to sortOrder. It also
 * passes every position change to the IdeasAdapter, so the RecyclerView redraws only the affected
 * rows.
 */
package app.ideas

import androidx.recyclerview.widget.SortedList

import pl.bralavia.funnyweather.databaseobjects.Idea

class IdeaSortedListCallback constructor(val adapter: IdeasAdapter, val sortOrder: Int) :
    SortedList.Callback<Idea>() {

    override fun areContentsTheSame(oldItem: Idea, newItem: Idea): Boolean {
        return oldItem == newItem
    }

    /**
     * Identity or a matching uid marks the same entry, so an Idea whose fields changed is still
     * treated as one item.
     */
    override fun areItemsTheSame(item1: Idea, item2: Idea): Boolean {
        return item1 === item2 || item1.uidEquals(item2)
    }

    /**
     * The same reference compares as 0. Order 1 sorts by rating from high to low, 2 by timestamp
     * from oldest first, 0 by rating from low to high with newer first among equal ratings, and
     * any other value newest first. Example under 0: ratings 5 and 3 return 1, so 5 sorts after 3.
     */
    override fun compare(o1: Idea, o2: Idea): Int {
        when (sortOrder) {
            1 -> {
                if (o1 !== o2) {
                    return o2.rating.compareTo(o1.rating)
                }
            }

            2 -> {
                if (o1 !== o2) {
                    return o1.lgetLongTimestamp().compareTo(o2.lgetLongTimestamp())
                }
            }

            SORT_RATING_AND_TIME -> {
                when {
                    o1 === o2 -> return 0
                    o1.rating > o2.rating -> return 1
                    o1.rating < o2.rating -> return -1
                    o1 !== o2 -> return o2.lgetLongTimestamp().compareTo(o1.lgetLongTimestamp())
                }
            }

            else -> {
                if (o1 !== o2) {
                    return o2.lgetLongTimestamp().compareTo(o1.lgetLongTimestamp())
                }
            }
        }

        return 0
    }

    override fun onInserted(pos: Int, count: Int) {
        adapter.notifyItemRangeInserted(pos, count)
    }

    override fun onChanged(pos: Int, count: Int) {
        adapter.notifyItemRangeChanged(pos, count)
    }

    override fun onRemoved(pos: Int, count: Int) {
        adapter.notifyItemRangeRemoved(pos, count)
    }

    override fun onMoved(fromPos: Int, toPos: Int) {
        adapter.notifyItemMoved(fromPos, toPos)
    }

    companion object {
        const val SORT_RATING_AND_TIME: Int = 0
    }
}
