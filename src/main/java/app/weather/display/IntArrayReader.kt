package app.weather.display

import app.lson.LsonDeserializer
import app.lson.LsonObject
import app.util4.RingIntList
import org.json.JSONException

/**
 * Rebuilds a RingIntList from the "ints" array and the "last" cursor, with size set to the array
 * length. A missing "ints" array throws JSONException.
 */
internal object IntArrayReader :
    LsonDeserializer {
    override fun deserialize(reader: LsonObject): RingIntList {
        return RingIntList().also {
            val ints = LsonObject.optJsonArray(reader.json.opt("ints"), "ints")?.let { array ->
                IntArray(array.length()) { index -> array.getInt(index) }
            } ?: throw JSONException("Null array")
            it.cursor = reader.getInt("last")
            it.size = ints.size
            it.list = ArrayList<Int>(ints.size).also { list ->
                ints.forEach { i -> list.add(i) }
            }
        }
    }
}
