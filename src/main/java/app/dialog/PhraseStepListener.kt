/*
 * Moves the phrase editor forward one step when an item is picked or text is entered. kind tells
 * which dialog created the listener: 0 is parameter type, 1 is wind range, 2 is condition, 3 is
 * temperature range, and any other value is time selection. Each branch writes the choice into
 * owner.phrase.phraseInfo and then opens the next dialog on owner. The order is parameter type,
 * then range or condition, then day, then the name editor. Text input ignores kind and only stores
 * the content.
 */
package app.dialog

import app.weather.phrases.ConditionParameterType
import app.weather.phrases.ContentType
import pl.bralavia.funnyweather.b.UnreachableStatementError

class PhraseStepListener(
    val owner: PhraseEditorDialog,
    val kind: Int
) : OnSingleChoiceListener, OnInputSubmitListener {
    /**
     * showNameEditor passes kind 4 for its text field. The entered text replaces phrase.content
     * whatever the kind.
     */
    override fun onTextEntered(dialog: DialogBuilder, input: String) {
        owner.phrase.content = input
    }

    override fun onSingleChoice(builder: DialogBuilder, which: Int) {
        when (kind) {
            0 -> { // parameter type chosen
                when (which) {
                    // Choosing a condition leaves parameterType unchanged for now, because it is
                    // set only when a condition item is picked. A temperature or wind phrase
                    // therefore opens the condition picker at item 0.
                    0 -> owner.showConditionPicker()
                    1 -> {
                        // Temperature and wind set the type at once. This lets the range dialog
                        // and a later Previous from time selection route by it.
                        owner.phrase.phraseInfo.parameterType = ConditionParameterType.TYPE_PARAMETER_TEMP
                        owner.showTemperatureRange()
                    }
                    2 -> {
                        owner.phrase.phraseInfo.parameterType = ConditionParameterType.TYPE_PARAMETER_WIND
                        owner.showWindRange()
                    }
                    else -> throw UnreachableStatementError(which)
                }
            }
            1 -> { // wind range
                // pendingEdit is cleared here, as in the condition and temperature branches, and
                // showParameterTypePicker reads it when choosing its preselected item.
                owner.pendingEdit = false
                owner.phrase.run {
                    phraseInfo.parameterType = ConditionParameterType.TYPE_PARAMETER_WIND
                    // The wind index is stored directly as the variant. showWindRange maps it back
                    // and treats values outside 0..11 as 0.
                    phraseInfo.variant = which
                }
                owner.showTimeSelection()
            }
            2 -> { // condition type
                owner.pendingEdit = false
                owner.phrase.run {
                    // Each index sets a type and variant pair, the inverse of the table in
                    // showConditionPicker. For example, item 12 gives RAINY variant 2, and
                    // showConditionPicker returns 12 for that pair. Changing one table without the
                    // other breaks preselection.
                    when (which) {
                        0 -> {
                            phraseInfo.parameterType = ConditionParameterType.TYPE_PARAMETER_COND_SUNNY
                            phraseInfo.variant = 0
                        }

                        1 -> {
                            phraseInfo.parameterType = ConditionParameterType.TYPE_PARAMETER_COND_SUNNY
                            phraseInfo.variant = 1
                        }

                        2 -> {
                            phraseInfo.parameterType = ConditionParameterType.TYPE_PARAMETER_COND_PARTLY_CLOUDY_DAY
                            phraseInfo.variant = 0
                        }

                        3 -> {
                            phraseInfo.parameterType = ConditionParameterType.TYPE_PARAMETER_COND_PARTLY_CLOUDY_DAY
                            phraseInfo.variant = 1
                        }

                        4 -> {
                            phraseInfo.parameterType = ConditionParameterType.TYPE_PARAMETER_COND_OVERCAST
                            phraseInfo.variant = 0
                        }
                        // night
                        5 -> {
                            phraseInfo.parameterType = ConditionParameterType.TYPE_PARAMETER_COND_MOONY
                            phraseInfo.variant = 0
                        }

                        6 -> {
                            phraseInfo.parameterType = ConditionParameterType.TYPE_PARAMETER_COND_MOONY
                            phraseInfo.variant = 1
                        }

                        7 -> {
                            phraseInfo.parameterType = ConditionParameterType.TYPE_PARAMETER_COND_PARTLY_CLOUDY_NIGHT
                            phraseInfo.variant = 0
                        }

                        8 -> {
                            phraseInfo.parameterType = ConditionParameterType.TYPE_PARAMETER_COND_PARTLY_CLOUDY_NIGHT
                            phraseInfo.variant = 1
                        }

                        9 -> {
                            phraseInfo.parameterType = ConditionParameterType.TYPE_PARAMETER_COND_OVERCAST_NIGHT
                            phraseInfo.variant = 0
                        }
                        // precipitation
                        10 -> {
                            phraseInfo.parameterType = ConditionParameterType.TYPE_PARAMETER_COND_RAINY
                            phraseInfo.variant = 0
                        }

                        11 -> {
                            phraseInfo.parameterType = ConditionParameterType.TYPE_PARAMETER_COND_RAINY
                            phraseInfo.variant = 1
                        }

                        12 -> {
                            phraseInfo.parameterType = ConditionParameterType.TYPE_PARAMETER_COND_RAINY
                            phraseInfo.variant = 2
                        }

                        13 -> {
                            phraseInfo.parameterType = ConditionParameterType.TYPE_PARAMETER_COND_RAINY
                            phraseInfo.variant = 3
                        }

                        // Windy and foggy take single indexes, 14 and 15, between the rain and
                        // snow entries.
                        14 -> {
                            phraseInfo.parameterType = ConditionParameterType.TYPE_PARAMETER_COND_WINDY
                            phraseInfo.variant = 0
                        }

                        15 -> {
                            phraseInfo.parameterType = ConditionParameterType.TYPE_PARAMETER_COND_FOGGY
                            phraseInfo.variant = 0
                        }

                        16 -> {
                            phraseInfo.parameterType = ConditionParameterType.TYPE_PARAMETER_COND_SNOWY
                            phraseInfo.variant = 0
                        }

                        17 -> {
                            phraseInfo.parameterType = ConditionParameterType.TYPE_PARAMETER_COND_SNOWY
                            phraseInfo.variant = 1
                        }

                        18 -> {
                            phraseInfo.parameterType = ConditionParameterType.TYPE_PARAMETER_COND_SNOWY
                            phraseInfo.variant = 2
                        }

                        19 -> {
                            phraseInfo.parameterType = ConditionParameterType.TYPE_PARAMETER_COND_SLEET
                            phraseInfo.variant = 0
                        }
                        // thunders
                        20 -> {
                            phraseInfo.parameterType = ConditionParameterType.TYPE_PARAMETER_COND_THUNDER
                            phraseInfo.variant = 0
                        }

                        21 -> {
                            phraseInfo.parameterType = ConditionParameterType.TYPE_PARAMETER_COND_THUNDER
                            phraseInfo.variant = 1
                        }

                        22 -> {
                            phraseInfo.parameterType = ConditionParameterType.TYPE_PARAMETER_COND_THUNDER
                            phraseInfo.variant = 2
                        }

                        else -> throw UnreachableStatementError(which)
                    }
                }
                // Every accepted condition then moves on to time selection.
                owner.showTimeSelection()
            }
            3 -> { // temperature ranges
                owner.pendingEdit = false
                owner.phrase.run {
                    phraseInfo.parameterType = ConditionParameterType.TYPE_PARAMETER_TEMP
                    // The temperature index is stored as the variant. showTemperatureRange maps
                    // any value outside 0..6 back to item 0.
                    phraseInfo.variant = which
                }
                owner.showTimeSelection()
            }
            else -> { // time selection
                // Indexes 0 to 3 map to CURRENT, TODAY, TOMORROW and FUTURE, the inverse of
                // showTimeSelection. Any other index throws.
                owner.phrase.run {
                    when (which) {
                        0 -> {
                            phraseInfo.timeType = ContentType.TYPE_TIME_CURRENT
                        }

                        1 -> {
                            phraseInfo.timeType = ContentType.TYPE_TIME_TODAY
                        }

                        2 -> {
                            phraseInfo.timeType = ContentType.TYPE_TIME_TOMORROW
                        }

                        3 -> {
                            phraseInfo.timeType = ContentType.TYPE_TIME_FUTURE
                        }

                        else -> throw UnreachableStatementError(which)
                    }
                }
                // A valid day pick is the last choice step and leads to the text editor.
                owner.showNameEditor()
            }
        }
    }

}
