package app.ideas

import app.dialog.DialogBuilder
import app.dialog.OnMultiChoiceListener
import app.dialog.PhraseEditorDialog

/** Stores the "also add to pool" checkbox of the phrase editor. */
class PoolOptionListener(val editor: PhraseEditorDialog) : OnMultiChoiceListener {

    override fun onMultiChoice(dialog: DialogBuilder, checked: BooleanArray) {
        // Only the first option is read, so checked needs at least one element.
        editor.hasPoolOption = checked[0]
    }
}
