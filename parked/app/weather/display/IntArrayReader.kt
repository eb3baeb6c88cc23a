package app.weather.display

import app.lson.LsonDeserializer
import app.lson.LsonReader
import app.util4.RingIntList
import org.json.JSONException

/**
 * Rebuilds a RingIntList from the "ints" array and the "last" cursor, with max set to the array
 * length. A missing "ints" array throws JSONException.
 */
internal object IntArrayReader :
    LsonDeserializer<RingIntList> {
    override fun deserialize(reader: LsonReader): RingIntList {
        return RingIntList().also {
            val ints = LsonReader.asJsonArray(reader.json.opt("ints"), "ints")?.let { array ->
                IntArray(array.length()) { index -> array.getInt(index) }
            } ?: throw JSONException("Null array")
            it.last = reader.getInt("last")
            it.max = ints.size
            it.list = ArrayList<Int>(ints.size).also { list ->
                ints.forEach { i -> list.add(ints[i]) }
            }
        }
    }
}
