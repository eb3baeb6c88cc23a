package inmobi.ads

import android.view.View
import pl.bralavia.funnyweather.cards.ExpandableWeatherCard

/** Expands or collapses [card] on a click. */
class CardExpandClickListener(private val card: ExpandableWeatherCard) : View.OnClickListener {

    override fun onClick(v: View?) {
        ExpandableWeatherCard.toggleExpanded(card)
    }
}
