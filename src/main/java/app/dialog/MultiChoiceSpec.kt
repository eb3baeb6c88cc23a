/*
 * Options for a multi-choice list: a listener, an auto-collapse flag and optional initial checked
 * flags.
 */
package app.dialog

import app.util4.AppUtils2

class MultiChoiceSpec(
    val listener: OnMultiChoiceListener?,
    autoCollapse: Boolean,
    val preselectedItems: BooleanArray?,
) : ListOptionHandler(autoCollapse) {

    override fun setItems(items: Array<CharSequence>) {
        // With no preselected flags there is nothing to check; otherwise their count must equal
        // the item count, so 3 items with 2 flags throws.
        val theItems = preselectedItems ?: return
        require(theItems.size == items.size) {
            AppUtils2.expectationMessage(
                items.size,
                "preselectedItems is expected to be the same length as the items.",
                theItems.size
            )
        }
    }
}
