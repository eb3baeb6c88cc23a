package app.ideas

import android.content.Context
import android.view.View

import androidx.recyclerview.widget.x0_2

abstract class ContextViewHolder(itemView: View) : x0_2(itemView) {
	/**
	 * Cached at construction. Binding casts it to MainActivity.
	 */
	val context: Context = itemView.context
}
