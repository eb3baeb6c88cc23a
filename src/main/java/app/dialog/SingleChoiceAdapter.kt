/*
 * Radio-button list adapter for a single-choice dialog that tracks one selected index and forwards
 * picks to the spec's listener. It reads the items and the PreselectedIndexSpec from the shared
 * ChoiceItems state. Each check updates both its own index and the state's index.
 */
package app.dialog

import android.content.Context
import android.widget.CompoundButton
import android.widget.RadioButton
import app.theme.AppColors
import common.ErrorMessages

internal class SingleChoiceAdapter(
    context: Context,
    private val state: ChoiceItems,
    private val dialog: DialogBuilder,
    colors: AppColors,
) : CheckListAdapter(context, colors) {

    /**
     * -1 means nothing is selected, and a config that is not a PreselectedIndexSpec throws
     * ClassCastException here.
     */
    private var selectedIndex = (state.config as PreselectedIndexSpec).index ?: -1

    override fun getItemCount(): Int = state.itemCount

    override fun getTitle(index: Int): CharSequence {
        return state.items[index]
    }

    override fun isChecked(index: Int): Boolean {
        return this.selectedIndex == index
    }

    override fun createButton(context: Context): CompoundButton {
        return RadioButton(context)
    }

    override fun onItemChecked(index: Int, on: Boolean, button: CompoundButton?) {
        if (on) {
            this.selectedIndex = index
            val itemCount = state.itemCount
            if (index >= itemCount) {
                throw IllegalArgumentException(ErrorMessages.build(index, itemCount, "Invalid selected item: ", "; size: "))
            }
            state.selectedIndex = index
        }
        notifyDataSetChanged()

        // The listener fires and the dialog may auto-dismiss only when the spec is enabled; this
        // also happens for uncheck events, with the same index.
        val choiceButtons = state.config as PreselectedIndexSpec
        if (choiceButtons.enabled) {
            choiceButtons.listener?.onSingleChoice(dialog, index)
            if (this.dialog.autoDismiss) {
                this.dialog.dismiss()
            }
        }
    }
}
