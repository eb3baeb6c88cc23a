/*
 * Holds the views of one library card, each looked up by id once when the holder is created, so
 * binding reuses them.
 */
package app.ideas

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import pl.bralavia.funnyweather.R

/** One card of [LibrariesAdapter] (layout library_card_view). */
class LibraryViewHolder(root: View) : RecyclerView.ViewHolder(root) {
    val context: Context = root.context
    /**
     * Each lookup below is stored in a non-null property, so a layout missing one of these ids
     * fails when the holder is constructed, not later at bind time.
     */
    val card: CardView = root.findViewById(R.id.library_card)
    val nameText: TextView = root.findViewById(R.id.library_name)
    val authorText: TextView = root.findViewById(R.id.library_author)
    val summaryText: TextView = root.findViewById(R.id.library_summary)
    /** Row holding the licence line; tapping it shows or opens the licence. */
    val actionView: View = root.findViewById(R.id.library_action)
    val licenseText: TextView = root.findViewById(R.id.library_license)
    val leftStripe: View = root.findViewById(R.id.library_stripe_left)
    val rightStripe: View = root.findViewById(R.id.library_stripe_right)
}
