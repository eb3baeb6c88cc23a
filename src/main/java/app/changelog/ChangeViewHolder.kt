/*
 * Caches the bullet and text views of one inflated change row so that binding does not look them
 * up again.
 */
package app.changelog

import android.view.View
import android.widget.TextView
import pl.bralavia.funnyweather.R

internal class ChangeViewHolder(itemView: View) : ChangelogViewHolder(itemView) {

    val bulletView: TextView = itemView.findViewById(R.id.bullet)
    val textView: TextView = itemView.findViewById(R.id.text)
}
