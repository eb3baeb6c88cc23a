/*
 * Handles the Previous button of each step by reopening an earlier dialog on the owner. Kinds 0, 1
 * and 2 come from the wind, condition and temperature dialogs and return to the parameter type
 * picker. Kind 3 comes from the name editor. Any other kind, such as 4 from time selection,
 * reopens the dialog that matches the phrase's parameterType.
 */
package app.dialog

import app.weather.phrases.ConditionParameterType

class StepNavigationListener(
    val owner: PhraseEditorDialog,
    val kind: Int
) : OnDialogButtonListener {
    override fun onButtonClick(dialog: DialogBuilder, which: Int) {
        when (kind) {
            0,  1, 2 -> {
                owner.showParameterTypePicker()
            }
            3 -> {
                // Only the two add sources go back to time selection. EDIT, INPUT and
                // IMPORT_FROM_IDEAS go to the parameter type picker instead.
                if (owner.source == PhraseImportSource.ADD_TO_IDEAS_DIRECTLY ||
                    owner.source == PhraseImportSource.ADD_TO_POOL
                ) {
                    owner.showTimeSelection()
                } else {
                    owner.showParameterTypePicker()
                }
            }
            else -> {
                when (owner.phrase.phraseInfo.parameterType) {
                    ConditionParameterType.TYPE_PARAMETER_TEMP -> {
                        owner.showTemperatureRange()
                    }
                    ConditionParameterType.TYPE_PARAMETER_WIND -> {
                        owner.showWindRange()
                    }
                    else -> {
                        owner.showConditionPicker()
                    }
                }
            }
        }
    }
}
