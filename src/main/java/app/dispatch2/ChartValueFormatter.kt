package app.dispatch2

import com.github.mikephil.charting.formatter.ValueFormatter

/**
 * Axis labels of the hourly charts: [PERCENT] shows fractions as percent, [INTEGER] whole numbers
 * and [BLANK] hides the labels.
 */
class ChartValueFormatter private constructor(private val mode: Int) : ValueFormatter {

    override fun format(progress: Float): String = when (mode) {
        // The fraction is scaled and truncated, so 0.456 gives "45 %" and 1.0 gives "100 %".
        MODE_PERCENT -> "${(progress * 100).toInt()} %"
        // Truncated toward zero, e.g. 3.9 -> "3".
        MODE_INTEGER -> progress.toInt().toString()
        else -> ""
    }

    companion object {
        private const val MODE_PERCENT = 0
        private const val MODE_INTEGER = 1
        private const val MODE_BLANK = 2

        @JvmField
        val PERCENT = ChartValueFormatter(MODE_PERCENT)

        @JvmField
        val INTEGER = ChartValueFormatter(MODE_INTEGER)

        @JvmField
        val BLANK = ChartValueFormatter(MODE_BLANK)
    }
}
