/*
 * Handles a view click in one of two ways, chosen by kind. One starts an activity from a context
 * and an intent; the other routes a RecyclerView item click through a FastAdapter's extensions and
 * then through its click listener. The types of target and extra depend on kind, so each listener
 * must be built with the pair its kind expects.
 */
package app.adapter

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.R
import com.mikepenz.fastadapter.listeners.ClickEventHook as ClickHook
import com.mikepenz.fastadapter.listeners.EventHook
import com.mikepenz.materialdrawer.model.AbstractDrawerItem

class ItemClickListener(
    val kind: Int,
    val target: Any?,
    val extra: Any?,
) : View.OnClickListener {

    override fun onClick(view: View) {
        // kind 0 opens an activity; any other kind forwards a list item click to the adapter
        when (kind) {
            0 -> {
                val ctx = target as Context
                val intent = extra as Intent
                // A missing handler activity is swallowed, and the click then does nothing.
                try {
                    ctx.startActivity(intent)
                } catch (e: ActivityNotFoundException) {}
            }
            else -> {
                val holder = extra as RecyclerView.ViewHolder
                // The adapter and the item are read from view tags, and the click is dropped if
                // either tag is missing.
                val adapter = holder.itemView.getTag(R.id.fastadapter_item_adapter) as? FastAdapter<AbstractDrawerItem<*, *>>
                    ?: return
                val position = holder.adapterPosition
                // The holder has no current adapter position, so there is no item position to
                // report.
                if (position == RecyclerView.NO_POSITION) return
                val item = holder.itemView?.getTag(R.id.fastadapter_item) as? AbstractDrawerItem<*, *> ?: return
                val hook = target as ClickHook<*>
                hook as EventHook<*>
                val relativeInfo = adapter.getAdapter(position)
                if (relativeInfo != null) {
                    // Every extension sees the click before the adapter's own onClickListener, and
                    // neither runs unless getAdapter finds an adapter for the position.
                    for (item2 in adapter.extensions) {
                        item2.onClick(view, position, adapter, item)
                    }
                    val listener = adapter.onClickListener
                    listener?.invoke(view, relativeInfo, item, position)
                }
            }
        }
    }
}
