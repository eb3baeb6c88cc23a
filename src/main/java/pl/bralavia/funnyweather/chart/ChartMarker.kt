package pl.bralavia.funnyweather.chart

import android.content.Context
import com.github.mikephil.charting.components.MarkerView
import pl.bralavia.funnyweather.R

/** Marker of the hourly chart: the chart_marker_view card (title over value) drawn at an entry. */
abstract class ChartMarker(context: Context) : MarkerView(context, R.layout.chart_marker_view)
