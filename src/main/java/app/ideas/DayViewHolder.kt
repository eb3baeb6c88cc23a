package app.ideas

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import pl.bralavia.funnyweather.R

/** Row of one forecast day in the week list (R.layout.day_item). */
class DayViewHolder(itemView: View) : ContextViewHolder(itemView) {
    val dateView: TextView = itemView.findViewById<TextView>(R.id.tv_date)!!
    val iconView: ImageView = itemView.findViewById<ImageView>(R.id.iv_cond)!!
    val condTextView: TextView = itemView.findViewById<TextView>(R.id.tv_cond_funny)!!
    val tempValueView: TextView = itemView.findViewById<TextView>(R.id.tv_temp_value)!!
    val tempFunnyView: TextView = itemView.findViewById<TextView>(R.id.tv_temp_funny)!!
    /** Precipitation probability, or wind for windy days; hidden otherwise. */
    val precipView: TextView = itemView.findViewById<TextView>(R.id.tv_precip)!!
}
