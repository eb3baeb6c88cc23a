/*
 * Handles a long press on a drawer row by reading the FastAdapter and the drawer item that were
 * stored as tags on the holder's item view. Each adapter extension sees the press first, and then
 * the adapter's own long-click listener decides the result. When the adapter tag, the holder
 * position, the item tag or the sub-adapter is missing, it returns false and leaves the press
 * unconsumed.
 */
package app.adapter.hooks

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.R
import com.mikepenz.fastadapter.listeners.EventHook
import com.mikepenz.fastadapter.listeners.LongClickEventHook
import com.mikepenz.materialdrawer.model.AbstractDrawerItem

class LongClickListener(val hook: EventHook<*>?, val holder: RecyclerView.ViewHolder) :
    View.OnLongClickListener {
    override fun onLongClick(view: View): Boolean {
        return with(holder) {
            val value = itemView.getTag(R.id.fastadapter_item_adapter) as? FastAdapter<AbstractDrawerItem<*, *>>
            if (value != null) {
                val position = adapterPosition
                // A position of -1 is RecyclerView.NO_POSITION, meaning the holder is not bound to
                // an adapter row right now.
                if (position != -1) {
                    val drawerItem = itemView?.getTag(R.id.fastadapter_item) as? AbstractDrawerItem<*, *>
                    if (drawerItem != null) {
                        hook as LongClickEventHook<AbstractDrawerItem<*, *>>
                        val subAdapter = value.getAdapter(position) ?: return false
                        // The extensions' return values are ignored, so none of them can consume
                        // the press or stop the listener call below.
                        for (extension in value.extensions) {
                            extension.onLongClick(
                                view,
                                position,
                                value,
                                drawerItem
                            )
                        }
                        val onLongClickListener = value.onLongClickListener
                        // The press counts as handled only when a listener is set and it returns
                        // true; with no listener the result is false.
                        return onLongClickListener != null && onLongClickListener(
                            view,
                            subAdapter,
                            drawerItem,
                            position
                        )
                    }
                }
            }
            false
        }
    }
}
