/*
 * Base view holder that keeps its item view's Context for binding code.
 */
package app.ideas

import android.content.Context
import android.view.View

import androidx.recyclerview.widget.RecyclerView

abstract class ContextViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
	val context: Context = itemView.context
}
