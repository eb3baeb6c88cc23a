/*
 * Options for a single-choice list with an optional preselected index; auto-collapse is always on.
 */
package app.dialog

import app.util4.AppUtils2

class PreselectedIndexSpec(
    val index: Int?,
    val listener: OnSingleChoiceListener?,
    ) : ListOptionHandler(true) {

    override fun setItems(items: Array<CharSequence>) {
        // A null index skips both checks; otherwise the index must fall in 0 until items.size, so
        // with 4 items, either 4 or -1 throws IllegalArgumentException.
        val theIndex = index ?: return
        require(theIndex >= 0) {
            AppUtils2.expectationMessage("a non-negative index", "Preselected item must not be negative", theIndex)
        }
        require(theIndex < items.size) {
            AppUtils2.expectationMessage(
                "got < ${items.size}",
                "Preselected item must not be greater than or equal to the items count.",
                theIndex
            )
        }
    }
}
