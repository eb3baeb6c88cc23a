/*
 * Shows a MultiChoiceSelection as checkbox rows: titles, checked flags and row count are read from
 * the selection, and each toggle is written back into its checked array before any listener call.
 */
package app.dialog

import android.content.Context
import android.widget.CheckBox
import android.widget.CompoundButton
import app.theme.AppColors

internal class ColorCheckListAdapter(
    context: Context,
    private val selection: MultiChoiceSelection,
    private val dialog: DialogBuilder,
    initialColors: AppColors
) : CheckListAdapter(context, initialColors)
{

    override fun getTitle(index: Int): CharSequence {
        return selection.items[index]
    }

    override fun isChecked(index: Int): Boolean {
        return selection.checked[index]
    }

    override fun getItemCount(): Int {
        return selection.itemCount
    }

    override fun createButton(context: Context): CompoundButton {
        return CheckBox(context)
    }

    override fun onItemChecked(index: Int, chosen: Boolean, button: CompoundButton?) {
        button as CheckBox
        selection.checked[index] = chosen
        // Throws ClassCastException unless the config is a MultiChoiceSpec; when disabled, the
        // toggle is kept but unreported.
        val config = selection.config as MultiChoiceSpec
        if (config.enabled) {
            config.listener?.onMultiChoice(dialog, selection.checkedCopy)
        }
    }
}
