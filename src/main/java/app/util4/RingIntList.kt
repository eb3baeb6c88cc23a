package app.util4

import app.futures.support.FutureUtils
import app.lson.LsonObject
import app.lson.LsonSerializable
import org.json.JSONArray
import org.json.JSONObject

/**
 * A ring list that keeps cycling over the first [size] integers of [list].
 * [cursor] is the index of the next value and is stored as "last".
 */
class RingIntList : LsonSerializable {

  lateinit var list: ArrayList<Int>

  /**
   * Transient, and writeTo does not store it; it only limits how many entries are written and
   * cycled.
   */
  @Transient
  var size: Int = 0

  var cursor: Int = 0

  override fun toJson(): JSONObject {
    return FutureUtils.toJson(this)
  }

  override fun getVersion(): Long {
    return 0x0000000000000001L
  }

  override fun writeTo(writer: LsonObject) {
    // Writes only the first size entries. Throws if list holds fewer than size values.
    val ints = IntArray(size) { list[it] }
    val array = JSONArray()
    for (value in ints) {
      array.put(value)
    }
    writer.putValue(array, "ints")
    writer.putInt("last", cursor)
  }

  /**
   * Returns the value at [cursor] and advances the cursor, wrapping around to 0.
   * Returns -1 when [size] is not positive.
   */
  internal fun nextValue(): Int {
    return if (size > 0) {
      val value = list[cursor]
      // With size 3 and cursor 2, this returns list[2] and the cursor wraps to 0.
      if ((++cursor).takeIf { it < size } == null) {
        cursor = 0
      }
      value
    } else -1
  }

}
