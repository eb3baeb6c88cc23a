/*
 * Handles a dialog button press for FeedbackSender by kind alone, ignoring buttonId: kind 0 stores
 * DialogChoice(true) and then opens the feedback dialog in the owner's view-model scope; any other
 * kind stores DialogChoice(false).
 */
package pl.bralavia.funnyweather

import app.dialog.DialogBuilder
import app.dialog.OnDialogButtonListener
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import androidx.lifecycle.viewModelScope

class ActionClickListener(private val owner: FeedbackSender, private val kind: Int) :
    OnDialogButtonListener {

    override fun onButtonClick(builder: DialogBuilder, buttonId: Int) {
        when (kind) {
            0 -> {
                owner.state.update { (it as UiState).copy(dialogEvent = DialogChoice(true)) }
                owner.viewModelScope.launch {
                    owner.showFeedbackDialog()
                }
            }
            else -> {
                owner.state.update { (it as UiState).copy(dialogEvent = DialogChoice(false)) }
            }
        }
    }
}
