package app.changelog

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** One row of the changelog list: a version header ([HeaderItem]) or one change line ([ChangeItem]). */
internal sealed interface ChangelogItem

/** Holder of a changelog row: [HeaderViewHolder] or [ChangeViewHolder]. */
internal sealed class ChangelogViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
