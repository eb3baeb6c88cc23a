/*
 * A SortedList callback for phrases. Identity is decided by phraseId, equal contents by text plus
 * phraseInfo, and order by a fixed sequence of keys. The change notifications do nothing here, so
 * a subclass must override them to pass updates on. The comparison methods are final.
 */
package app.ideas

import android.text.TextUtils
import app.util.PhraseIds
import androidx.recyclerview.widget.SortedList
import pl.bralavia.funnyweather.textmanagers.Phrase

open class PhraseDiffCallback : SortedList.Callback<Phrase>() {
  override fun onInserted(position: Int, count: Int) {}

  override fun onChanged(position: Int, count: Int) {}

  override fun onRemoved(position: Int, count: Int) {}

  override fun onMoved(fromPosition: Int, toPosition: Int) {}

    final override fun areItemsTheSame(item1: Phrase, item2: Phrase): Boolean {
        val phrase = item1
        val other = item2
        // Equal objects, or phrases with the same id, count as the same item.
        return phrase == other
                || phrase.phraseId == other.phraseId
    }

    final override fun areContentsTheSame(oldItem: Phrase, newItem: Phrase): Boolean {
        val a = oldItem
        val b = newItem
        return a == b
                || TextUtils.equals(a.content, b.content)
                && a.phraseInfo == b.phraseInfo
    }

    // Orders by id sign first, then parameter type, variant and time type
    final override fun compare(o1: Phrase, o2: Phrase): Int {
        val p1 = o1
        val p2 = o2
        val idx: Int
        if (p1 == p2) {
            idx = 0
        } else if (PhraseIds.isNegative(p1.phraseId) == PhraseIds.isNegative(p2.phraseId)) {
            val i1 = p1.phraseInfo
            val i2 = p2.phraseInfo
            val lookup = i1.parameterType
            val other2 = i2.parameterType
            if (lookup != other2) {
                // The parameter types are ordered by their numeric id, not by their declaration
                // order.
                idx = lookup.id.compareTo(other2.id)
            } else {
                val type = i1.variant
                val rhs2 = i2.variant
                if (type != rhs2) {
                    idx = type.compareTo(rhs2)
                } else {
                    val timeType = i1.timeType
                    val otherTimeType = i2.timeType
                    idx = timeType.id.compareTo(otherTimeType.id)
                }
            }
        } else {
            // Boolean compareTo puts false first, so phrases with non-negative ids sort before
            // phrases with negative ones.
            idx = PhraseIds.isNegative(p1.phraseId).compareTo(
                PhraseIds.isNegative(p2.phraseId))
        }
        return idx
    }
}
