/*
 * Holds a choice list's items and option handler, passing the items to the handler once during
 * construction; equality and hash use the items' contents and the handler, ignoring itemCount.
 */
package app.dialog

import java.util.Arrays

abstract class ChoiceListState(
    val items: Array<CharSequence>,
    val config: ListOptionHandler,
    val itemCount: Int
)
{
    init {
        config.setItems(items)
    }

    override fun equals(other: Any?): Boolean
    {
        if (this === other) return true
        if (other !is ChoiceListState) return false

        return this.config == other.config
                && Arrays.equals(this.items, other.items)
    }

    override fun hashCode(): Int
    {
        var result = 17
        result = 31 * result + items.contentHashCode()
        result = 31 * result + config.hashCode()
        return result
    }
}
