/*
 * Flattens changelog entries into one list of rows and shows them in a RecyclerView with two view
 * types. setItems rebuilds the row list, and each entry adds one header row followed by one row
 * per change. getItemViewType maps each row class to a type constant, onCreateViewHolder inflates
 * the matching layout, and onBindViewHolder fills the views and tints them from the theme colors.
 * Header rows use the card color and change rows use the background color.
 */
package app.changelog

import android.annotation.SuppressLint
import android.os.Build
import android.text.Html
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.theme.AppColors
import pl.bralavia.funnyweather.R
import pl.bralavia.funnyweather.ThemedAdapter

internal class ChangelogAdapter(colors: AppColors) : ThemedAdapter(colors) {

    /**
     * Flat row list indexed by adapter position, rebuilt from scratch on every setItems call.
     */
    private val rows = ArrayList<ChangelogItem>(64)
    private var items: List<ChangelogEntry>? = null

    @SuppressLint("NotifyDataSetChanged")
    fun setItems(entries: List<ChangelogEntry>?) {
        this.items = entries
        rows.clear()
        if (entries != null) {
            for (entry in entries) {
                rows += HeaderItem(
                    versionName = entry.versionName,
                    date = entry.date,
                )

                entry.changes.forEach { change ->
                    rows += ChangeItem(change)
                }
            }
        }
        // The whole row list is replaced, so the adapter does a full refresh, and the matching
        // lint warning is suppressed.
        notifyDataSetChanged()
    }

    override fun getItemCount() = rows.size

    override fun getItemViewType(position: Int): Int {
        // This `when` has no else branch, so it compiles only if ChangelogItem is a sealed type
        // whose subtypes are exactly these two.
        return when (rows[position]) {
            is HeaderItem -> VIEW_TYPE_HEADER
            is ChangeItem -> VIEW_TYPE_CHANGE
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // Any value other than the two constants throws, so a new row kind needs its own constant,
        // layout and holder here.
        return when (viewType) {
            VIEW_TYPE_HEADER -> HeaderViewHolder(
                itemView = inflater.inflate(R.layout.item_header, parent, false)
            )
            VIEW_TYPE_CHANGE -> ChangeViewHolder(
                itemView = inflater.inflate(R.layout.item_change, parent, false)
            )
            else -> throw IllegalArgumentException("Invalid view type: $viewType")
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = this.rows[position]
        val holder = holder as ChangelogViewHolder
        // Both the holder class and the row class must match, and any other pairing throws
        // IllegalStateException.
        when {
            holder is HeaderViewHolder && item is HeaderItem -> {

                holder.versionView.text = item.versionName
                holder.dateView.text = item.date

                // The divider and both header texts share the card color.
                val textColor = colors.card
                holder.divider.setBackgroundColor(textColor)
                holder.versionView.setTextColor(textColor)
                holder.dateView.setTextColor(textColor)
            }
            holder is ChangeViewHolder && item is ChangeItem -> {
                val html = item.change

                // The change text is parsed as HTML: API 24 and later use the legacy mode
                // overload, and older versions use the deprecated one-argument form.
                @Suppress("DEPRECATION")
                val text = if (Build.VERSION.SDK_INT >= 24)
                    Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY)
                else
                    Html.fromHtml(html)

                holder.textView.text = text

                // The change text and its bullet both use the background color.
                val textColor = colors.background
                holder.textView.setTextColor(textColor)
                holder.bulletView.setTextColor(textColor)
            }
            else -> throw IllegalStateException("Invalid item: $item for holder: $holder")
        }
    }

    companion object {
        /**
         * View type codes returned by getItemViewType and read back in onCreateViewHolder.
         */
        private const val VIEW_TYPE_HEADER = 0
        private const val VIEW_TYPE_CHANGE = 1
    }
}
