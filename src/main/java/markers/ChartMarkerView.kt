package markers

import android.annotation.SuppressLint
import android.content.Context
import android.widget.TextView
import androidx.cardview.widget.CardView
import app.theme.AppColors
import com.github.mikephil.charting.data.Entry
import pl.bralavia.funnyweather.R
import pl.bralavia.funnyweather.chart.ChartMarker
import pl.bralavia.funnyweather.charts.ChartMarkerData
import java.text.NumberFormat

/**
 * Marker of the hourly chart: an entry carrying [ChartMarkerData] shows its title and value,
 * any other entry its number with one decimal. The card takes the theme's accent colour.
 */
@SuppressLint("ViewConstructor")
class ChartMarkerView(context: Context, colors: AppColors) : ChartMarker(context) {
    private val card: CardView = checkNotNull(findViewById<CardView>(R.id.marker_card))
    private val titleView: TextView = checkNotNull(findViewById<TextView>(R.id.tvTitle))
    private val valueView: TextView = checkNotNull(findViewById<TextView>(R.id.tvValue))
    private val numberFormat: NumberFormat = NumberFormat.getNumberInstance().apply {
        minimumFractionDigits = 1
        maximumFractionDigits = 1
    }

    init {
        setColors(colors)
    }

    fun setColors(colors: AppColors) {
        card.setCardBackgroundColor(colors.accent)
    }

    override fun refreshContent(e: Entry) {
        val data = e.data
        if (data is ChartMarkerData) {
            titleView.text = data.title
            valueView.text = data.value
            valueView.requestLayout()
        } else {
            titleView.text = " "
            valueView.text = numberFormat.format(e.getVal().toDouble())
        }
    }

    /** Centres the marker horizontally over the entry. */
    override fun getXOffset(): Int = -(width / 2)

    /** Lifts the marker so its bottom edge sits at the entry. */
    override fun getYOffset(): Int = -height
}
