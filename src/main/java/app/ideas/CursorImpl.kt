package app.ideas

import android.database.AbstractCursor
import com.google.android.libraries.places.api.model.AutocompletePrediction

/**
 * Cursor over the place suggestions shown under the place picker's search field. Columns: 0 the
 * row id, 1 the place's primary text (name), 2 its secondary text (address). Null [items] is an
 * empty list.
 */
class CursorImpl : AbstractCursor() {

    @JvmField
    var items: List<AutocompletePrediction>? = null

    override fun getCount(): Int = items?.size ?: 0

    override fun getColumnNames(): Array<String> = COLUMNS

    override fun getString(column: Int): String? {
        val item = items!![position]
        return when (column) {
            0 -> position.toString()
            1 -> item.getPrimaryText(null).toString()
            2 -> item.getSecondaryText(null).toString()
            else -> throw IllegalArgumentException("Invalid column: $column")
        }
    }

    override fun getShort(column: Int): Short = getLong(column).toShort()

    override fun getInt(column: Int): Int = getLong(column).toInt()

    override fun getLong(column: Int): Long =
        if (column == 0) position.toLong() else getString(column)!!.toLong()

    override fun getFloat(column: Int): Float = getDouble(column).toFloat()

    override fun getDouble(column: Int): Double =
        if (column == 0) position.toDouble() else getString(column)!!.toDouble()

    override fun isNull(column: Int): Boolean = column != 0 && getString(column) == null

    companion object {
        private val COLUMNS = arrayOf("_id", "name", "address")
    }
}
