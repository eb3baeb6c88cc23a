/*
 * Forwards touch events on a drawer row to every extension of the FastAdapter stored in the row's
 * view tag, together with the drawer item tag and the holder's current position. Every path
 * returns false, so the touch is never consumed and the view's own touch handling still runs.
 */
package app.adapter.hooks

import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.R
import com.mikepenz.fastadapter.listeners.EventHook
import com.mikepenz.fastadapter.listeners.TouchEventHook
import com.mikepenz.materialdrawer.model.AbstractDrawerItem

class TouchListener(val hook: EventHook<*>?, val holder: RecyclerView.ViewHolder) :
    View.OnTouchListener {
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        return with(holder) {
            val value = itemView.getTag(R.id.fastadapter_item_adapter) as? FastAdapter<AbstractDrawerItem<*, *>>
            // The holder must have an adapter position, since -1 means it is not bound to a row.
            if (value != null && adapterPosition != -1) {
                val drawerItem = itemView?.getTag(R.id.fastadapter_item) as? AbstractDrawerItem<*, *>
                if (drawerItem != null) {
                    hook as TouchEventHook<AbstractDrawerItem<*, *>>
                    for (extension in value.extensions) {
                        // adapterPosition is read again for each extension call rather than cached
                        // once before the loop.
                        extension.onTouch(
                            view,
                            event,
                            adapterPosition,
                            value,
                            drawerItem
                        )
                    }
                    return false
                }
            }
            false
        }
    }
}
