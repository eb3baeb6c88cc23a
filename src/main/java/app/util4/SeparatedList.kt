/*
 * A string list that is compared and hashed only by its items. toString joins the items with a
 * separator that the supplied function computes for each gap.
 */
package app.util4

import app.weather.ContextFunction2

class SeparatedList(
  val separator: (SeparatedList, Int) -> Any
) {

  val items: ArrayList<String> = ArrayList(4)

  override fun equals(other: Any?): Boolean {
    return other is SeparatedList && items == other.items
  }

  override fun hashCode(): Int {
    return items.hashCode()
  }

  override fun toString(): String {
    val list = items
    val i = maxOf(20, list.size)
    val sb = StringBuilder(i)
    val it: Iterator<String> = list.iterator()
    var index = 0
    while (it.hasNext()) {
      sb.append(it.next())
      if (!it.hasNext()) break

      // Gaps are counted from 1. For items a, b and c, the separator is asked for index 1 and then
      // 2, and never after the last item.
      index++
      var element = separator.invoke(this, index)
      sb.append(element)
    }
    return sb.toString()
  }
}
