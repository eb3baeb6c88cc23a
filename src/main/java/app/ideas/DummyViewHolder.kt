package app.ideas

import android.view.View
import android.widget.TextView
import androidx.cardview.widget.CardView
import pl.bralavia.funnyweather.R

/** The single "no daily data" card of [DummyAdapter] (R.layout.ideas_daily_card_dummy). */
class DummyViewHolder(itemView: View) : ContextViewHolder(itemView) {
    val card: CardView = itemView.findViewById<CardView>(R.id.dummy_card)!!
    val text: TextView = itemView.findViewById<TextView>(R.id.dummy_text)!!
}
