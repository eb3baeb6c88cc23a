package app.adapter.hooks

import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.mikepenz.fastadapter.R
import drawer.AbstractDrawerItem
import listadapter.ItemAdapter
import listadapter.TouchEventHook
import listhooks.ClickHook

class TouchListener(val hook: ClickHook?, val holder: RecyclerView.ViewHolder) :
    View.OnTouchListener {
    /**
     * Extensions are notified, but the event is never consumed, so the view's own touch handling
     * still runs.
     */
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        return with(holder) {
            val value = itemView.getTag(R.id.fastadapter_item_adapter) as? ItemAdapter<AbstractDrawerItem<*, *>>
            if (value != null && adapterPosition != -1) {
                val drawerItem = itemView?.getTag(R.id.fastadapter_item) as? AbstractDrawerItem<*, *>
                if (drawerItem != null) {
                    // This cast requires hook to be a TouchEventHook, so any other value,
                    // including null, throws.
                    hook as TouchEventHook<AbstractDrawerItem<*, *>>
                    for (extension in value.extensions.values) {
                        extension.onTouch(
                            view,
                            event,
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
