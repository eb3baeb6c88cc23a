/*
 * Caches the version, date and divider views of one inflated header row so that binding does not
 * look them up again.
 */
package app.changelog

import android.view.View
import android.widget.TextView
import pl.bralavia.funnyweather.R

internal class HeaderViewHolder(itemView: View) : ChangelogViewHolder(itemView) {

    val versionView: TextView = itemView.findViewById(R.id.nameView)
    val dateView: TextView = itemView.findViewById(R.id.date)
    val divider: View = itemView.findViewById(R.id.divider)
}
