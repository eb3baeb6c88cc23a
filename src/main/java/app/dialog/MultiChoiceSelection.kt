/*
 * List state for a multi-choice dialog that keeps one checked flag per item, starting from the
 * spec's preselected flags.
 */
package app.dialog

internal class MultiChoiceSelection(
    items: Array<CharSequence>,
    choiceButtons: MultiChoiceSpec,
) : ChoiceListState(items, choiceButtons, items.size) {

    val checked = BooleanArray(items.size)

    init {
        // Flags are copied by index, and MultiChoiceSpec.setItems requires both arrays to have the
        // same length.
        choiceButtons.preselectedItems?.let {
            for ((i, isChecked) in it.withIndex()) {
                checked[i] = isChecked
            }
        }
    }

    /**
     * Equality adds the checked flags to the parent's comparison, and hashCode mixes in the same
     * two parts.
     */
    override fun equals(other: Any?): Boolean {
        if (other is MultiChoiceSelection) {
            return super.equals(other) && checked.contentEquals(other.checked)
        }
        return false
    }

    override fun hashCode(): Int {
        var result = 17
        result = 31 * result + super.hashCode()
        result = 31 * result + checked.contentHashCode()
        return result
    }

    /**
     * Returns a fresh copy so that callers cannot change the live flags.
     */
    val checkedCopy: BooleanArray
        get() = checked.clone()
}
