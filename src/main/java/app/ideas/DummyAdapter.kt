/*
 * A one-item adapter whose single card shows the "no data" text in the theme colours. It either
 * shows the card fully or fades it out, depending on `showDummy`. The flag is read only while
 * binding, so a change takes effect on the next bind.
 */
package app.ideas

import pl.bralavia.funnyweather.getString3
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.theme.AppColors
import pl.bralavia.funnyweather.LocaleHelper
import pl.bralavia.funnyweather.ThemedAdapter
import pl.bralavia.funnyweather.shared.R

class DummyAdapter(colors: AppColors) : ThemedAdapter(colors) {
    var showDummy = false

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as DummyViewHolder).card.setCardBackgroundColor(colors.cardBackground)
        holder.text.setTextColor(colors.textColor)
        holder.text.text = getString3(holder.context, R.string.daily_no_data)
        if (showDummy) {
            // The listener is cleared before cancelling, so a fade still in flight can't reach
            // `DummyCardHider` and hide the card this branch is about to show.
            holder.card.animate().setListener(null).cancel()
            if (holder.card.alpha < 1.0f) {
                holder.card.alpha = 1.0f
            }
            holder.card.visibility = View.VISIBLE
        } else {
            // Fades over 256 ms; DummyCardHider then sets the card to GONE.
            holder.card.animate()
                .setDuration(256L)
                .alpha(0.0f)
                .setListener(DummyCardHider(holder))
        }
    }

    /**
     * The adapter always holds exactly one row, so a fixed id of 0 is enough.
     */
    override fun getItemCount(): Int = 1

    override fun getItemId(position: Int): Long = 0L

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.ideas_daily_card_dummy, parent, false)
        return DummyViewHolder(view)
    }

    override fun toString(): String {
        val name = java.util.StringJoiner(", ", "DummyAdapter[", "]").add("showDummy=$showDummy").toString()
        return name
    }
}
