/*
 * Runs an action chosen by kind on each invocation. Kind 2 marks the extra editor failed while
 * holding the JournalCache lock, and kind 1 removes the extra Runnable from the holder's handler.
 * Any other kind collapses the ExpandableItem passed as value and records extra in the
 * DialogBuilder target.
 */
package app.futures.support

import app.collection.ItemSet
import app.dispatch.ContextHolder
import app.drawer.ExpandableItem
import app.records.RecordEditor
import app.storage.JournalCache
import app.ui.DialogBuilder

class ResultCallback(
    val kind: Int,
    val target: Any?,
    val extra: Any?
) : (Any?) -> Unit {

    override fun invoke(value: Any?) {
        when (kind) {
            2 -> {
                val cache = target as JournalCache
                val editor = extra as RecordEditor
                synchronized(cache) { editor.markFailed() }
            }
            1 -> {
                (target as ContextHolder).handler.removeCallbacks(extra as Runnable)
            }
            else -> {
                val expandable = value as ExpandableItem
                if (expandable.isExpanded) {
                    expandable.isExpanded = false
                    val dialog = target as DialogBuilder
                    // Adds the collapsed item's sub-item count to the dialog's counter, e.g.
                    // number 2 with 3 sub-items gives 5.
                    dialog.number = expandable.subItems.size + dialog.number
                    (dialog.data as ItemSet).add(extra as ExpandableItem)
                }
            }
        }
    }
}
