/*
 * Runs a multi-step dialog that builds or edits a weather Phrase. The steps are: parameter type,
 * then a condition, temperature range or wind range, then the day, then the phrase text. Each show
 * method builds a DialogBuilder, stores it in dialog and shows it. Picks go to PhraseStepListener,
 * which writes into phrase.phraseInfo and calls the next show method, while Previous buttons use
 * StepNavigationListener to call an earlier one. The constructor fixes the title, submit label and
 * pool option from source, and proceed() picks the first step. Cancelling any step goes through
 * onCancelled.
 */
package app.dialog

import android.text.InputType
import app.ideas.PoolOptionListener
import app.weather.phrases.ConditionParameterType
import app.weather.phrases.ContentType
import pl.bralavia.funnyweather.BaseActivity
import pl.bralavia.funnyweather.DialogActionListener
import pl.bralavia.funnyweather.shared.R
import pl.bralavia.funnyweather.textmanagers.Phrase
import util.WeatherFormat

/**
 * Callers construct the dialog and then call proceed(). Listeners reach the phrase being edited
 * through owner.phrase.
 */
class PhraseEditorDialog(
    val activity: BaseActivity,
    phrase: Phrase?,
    val source: PhraseImportSource,
    val callback: PhraseSelectListener?
) {
    /**
     * A null argument starts from a new Phrase(). Otherwise the caller's own object is changed in
     * place by each step.
     */
    val phrase: Phrase = phrase ?: Phrase()
    /**
     * Set true only in proceed() for EDIT and INPUT, and cleared once a range or condition is
     * picked. showParameterTypePicker reads it when choosing its preselected item.
     */
    var pendingEdit = false
    /**
     * Holds the builder of the most recently opened step, and each show method overwrites it.
     */
    var dialog: DialogBuilder? = null
    val title: String
    val submitLabel: String
    /**
     * True for ADD_TO_POOL and EDIT, and false for the two idea sources and INPUT.
     */
    var hasPoolOption: Boolean

    /**
     * The when has no else, and each branch assigns all three properties, which the vals need to
     * be definitely assigned. A new PhraseImportSource value therefore needs its own branch here.
     */
    init {
        when (source) {
            PhraseImportSource.ADD_TO_POOL -> {
                title = activity.getTextRes(R.string.add_phrase_title)
                // Adding to the pool reuses the title text as the submit button label.
                submitLabel = title
                hasPoolOption = true
            }

            PhraseImportSource.EDIT -> {
                title = activity.getTextRes(R.string.edit_phrase_title)
                submitLabel = activity.getTextRes(R.string.apply)
                hasPoolOption = true
            }

            PhraseImportSource.ADD_TO_IDEAS_DIRECTLY,
            PhraseImportSource.IMPORT_FROM_IDEAS -> {
                title = activity.getTextRes(R.string.add_idea)
                submitLabel = activity.getTextRes(R.string.submit)
                hasPoolOption = false
            }

            PhraseImportSource.INPUT -> {
                title = activity.getTextRes(R.string.add_phrase_title)
                submitLabel = title
                hasPoolOption = false
            }
        }
    }

    /**
     * Nothing is shown by the constructor, so this call is what opens the first dialog.
     */
    fun proceed() {
        // jump straight to name step for import sources; pending edit otherwise
        if (source !in arrayOf(
                PhraseImportSource.ADD_TO_POOL,
                PhraseImportSource.ADD_TO_IDEAS_DIRECTLY,
                PhraseImportSource.IMPORT_FROM_IDEAS
            )
        ) {
            // EDIT and INPUT start at step 1, and pendingEdit stays true until a range or
            // condition is chosen.
            pendingEdit = true
            showParameterTypePicker()
        } else {
            showNameEditor()
        }
    }

    /** Step 1: choose parameter type (condition / temperature / wind). */
    fun showParameterTypePicker() {
        // Temperature preselects item 1 and wind preselects item 2 when pendingEdit is false.
        // Every other case, including any condition type, preselects item 0.
        val parameterType = phrase.phraseInfo.parameterType
        val selected = when {
            parameterType == ConditionParameterType.TYPE_PARAMETER_TEMP -> 1
            parameterType == ConditionParameterType.TYPE_PARAMETER_WIND && !pendingEdit -> 2
            else -> 0
        }
        val builder = DialogBuilder(activity).apply {
            title = this@PhraseEditorDialog.title
            // parameter type names
            items(2130903045)
            // Kind 0 makes PhraseStepListener read the pick as a parameter type and open the
            // matching next dialog.
            itemsCallbackSingleChoice(selected, PhraseStepListener(this@PhraseEditorDialog, 0))
            positiveTextRes(R.string.next)
            negativeTextRes(R.string.cancel)
            // Dismissing the dialog and pressing cancel both end the flow through onCancelled.
            cancelListener = Runnable {
                onCancelled()
            }
            negativeCallback = OnDialogButtonListener { _, _ -> onCancelled() }
        }
        builder.build()
        builder.show()
        dialog = builder
    }

    fun showConditionPicker() {
        val info = phrase.phraseInfo
        val variant = info.variant
        // With no else, every ConditionParameterType value must map to an index here. This table
        // is the inverse of PhraseStepListener's kind 2 table: for example, RAINY with variant 2
        // gives 12, and any variant above 3 is clamped to 13.
        val checkedItem = when (info.parameterType) {
            ConditionParameterType.TYPE_PARAMETER_COND_FOGGY -> 15
            ConditionParameterType.TYPE_PARAMETER_COND_MOONY ->
                if (variant == 0) 5 else 6
            ConditionParameterType.TYPE_PARAMETER_COND_PARTLY_CLOUDY_NIGHT ->
                if (variant == 0) 7 else 8
            // Overcast night, windy, sleet and foggy ignore the variant.
            ConditionParameterType.TYPE_PARAMETER_COND_OVERCAST_NIGHT -> 9
            ConditionParameterType.TYPE_PARAMETER_COND_RAINY -> when (variant) {
                0 -> 10
                1 -> 11
                2 -> 12
                3 -> 13
                else -> 13
            }
            ConditionParameterType.TYPE_PARAMETER_COND_WINDY -> 14
            ConditionParameterType.TYPE_PARAMETER_COND_SLEET -> 19
            ConditionParameterType.TYPE_PARAMETER_COND_SNOWY -> when (variant) {
                0 -> 16
                1 -> 17
                2 -> 18
                else -> 18
            }
            ConditionParameterType.TYPE_PARAMETER_COND_SUNNY -> if (variant == 0) 0 else 1
            ConditionParameterType.TYPE_PARAMETER_COND_PARTLY_CLOUDY_DAY -> if (variant == 0) 2 else 3
            ConditionParameterType.TYPE_PARAMETER_COND_THUNDER -> when (variant) {
                0 -> 20
                1 -> 21
                2 -> 22
                else -> 22
            }
            // non-condition types: fall back to first item
            ConditionParameterType.TYPE_PARAMETER_TEMP,
            ConditionParameterType.TYPE_PARAMETER_WIND -> 0
            ConditionParameterType.TYPE_PARAMETER_COND_OVERCAST -> 4
        }
        val builder = DialogBuilder(activity).apply {
            title = this@PhraseEditorDialog.title
            // weather condition names
            items(2130903048)
            // Kind 2 turns the chosen index back into a type and variant pair.
            itemsCallbackSingleChoice(checkedItem, PhraseStepListener(this@PhraseEditorDialog, 2))
            negativeTextRes(R.string.cancel)
            // goto previous step (parameter type)
            neutralTextRes(R.string.previous)
            positiveTextRes(R.string.next)
            cancelListener = Runnable {
                onCancelled()
            }
            negativeCallback = OnDialogButtonListener { _, _ -> onCancelled() }
            // Previous with kind 1 returns to the parameter type picker.
            neutralCallback = StepNavigationListener(this@PhraseEditorDialog, 1)
        }
        builder.build()
        dialog = builder
        builder.show()
    }

    fun showTemperatureRange() {
        val variant = phrase.phraseInfo.variant
        // Variants outside 0..6 preselect item 0. For example, variant 9 shows item 0 while
        // variant 4 shows item 4.
        val checkedItem = if (variant < 0 || variant > 6) 0 else variant
        val builder = DialogBuilder(activity).apply {
            title = this@PhraseEditorDialog.title
            // temperature range names
            items(2130903049)
            // Kind 3 stores the chosen index as the temperature variant.
            itemsCallbackSingleChoice(checkedItem, PhraseStepListener(this@PhraseEditorDialog, 3))
            negativeTextRes(R.string.cancel)
            neutralTextRes(R.string.previous)
            positiveTextRes(R.string.next)
            cancelListener = Runnable {
                onCancelled()
            }
            negativeCallback = OnDialogButtonListener { _, _ -> onCancelled() }
            // Kind 2 also leads back to the parameter type picker.
            neutralCallback = StepNavigationListener(this@PhraseEditorDialog, 2)
        }
        builder.build()
        dialog = builder
        builder.show()
    }

    fun showWindRange() {
        val variant = phrase.phraseInfo.variant
        // Wind variants 0..11 are kept, while 12 or any negative value preselects item 0.
        val checkedItem = if (variant < 0 || variant >= 12) 0 else variant
        val builder = DialogBuilder(activity).apply {
            title = this@PhraseEditorDialog.title
            // These labels come from WeatherFormat rather than a fixed resource array like the
            // other steps.
            items(WeatherFormat.windRangeLabels(activity))
            // Kind 1 is the wind branch, which stores the index as the variant.
            itemsCallbackSingleChoice(checkedItem, PhraseStepListener(this@PhraseEditorDialog, 1))
            negativeTextRes(R.string.cancel)
            neutralTextRes(R.string.previous)
            positiveTextRes(R.string.next)
            cancelListener = Runnable {
                onCancelled()
            }
            negativeCallback = OnDialogButtonListener { _, _ -> onCancelled() }
            neutralCallback = StepNavigationListener(this@PhraseEditorDialog, 0)
        }
        builder.build()
        dialog = builder
        builder.show()
    }

    /** Step 3: choose the target day. */
    fun showTimeSelection() {
        // ContentType is covered without an else, so a new value needs an index here. The order
        // must also match PhraseStepListener's time branch.
        val checkedItem = when (phrase.phraseInfo.timeType) {
            ContentType.TYPE_TIME_CURRENT -> 0
            ContentType.TYPE_TIME_TODAY -> 1
            ContentType.TYPE_TIME_TOMORROW -> 2
            ContentType.TYPE_TIME_FUTURE -> 3
        }
        val builder = DialogBuilder(activity).apply {
            title = this@PhraseEditorDialog.title
            // day names
            items(2130903064)
            // Kind 6 falls into PhraseStepListener's else branch, which handles the time pick.
            itemsCallbackSingleChoice(checkedItem, PhraseStepListener(this@PhraseEditorDialog, 6))
            negativeTextRes(R.string.cancel)
            // goto previous step (condition / temperature menu)
            neutralTextRes(R.string.previous)
            positiveTextRes(R.string.next)
            cancelListener = Runnable {
                onCancelled()
            }
            negativeCallback = OnDialogButtonListener { _, _ -> onCancelled() }
            // Kind 4 reopens the temperature, wind or condition dialog, chosen by the phrase's
            // current parameterType.
            neutralCallback = StepNavigationListener(this@PhraseEditorDialog, 4)
        }
        builder.build()
        dialog = builder
        builder.show()
    }

    /** Step 4: free-text phrase content. */
    fun showNameEditor() {
        // The application context, not the activity, is what goes to DialogActionListener.
        val context = activity.applicationContext
        val builder = DialogBuilder(activity).apply {
            title = this@PhraseEditorDialog.title
            // The field is prefilled with the current content, and PhraseStepListener writes the
            // entered text back to phrase.content.
            input(
                null,
                phrase.content,
                false,
                PhraseStepListener(this@PhraseEditorDialog, 4)
            )
            inputRange(1, 150)
            negativeTextRes(R.string.cancel)
            cancelListener = Runnable {
                onCancelled()
            }

            // ADD_TO_POOL and ADD_TO_IDEAS_DIRECTLY label this button Previous, and
            // StepNavigationListener kind 3 sends them to time selection. Every other source gets
            // the parameter-editing label and goes to the parameter type picker.
            neutralTextRes(
                when (source) {
                    PhraseImportSource.ADD_TO_IDEAS_DIRECTLY,
                    PhraseImportSource.ADD_TO_POOL -> {
                        R.string.previous
                    }
                    else -> {
                        R.string.butt_edit_phrase_param
                    }
                }
            )
            negativeCallback = OnDialogButtonListener { _, _ -> onCancelled() }
            neutralCallback = StepNavigationListener(this@PhraseEditorDialog, 3)
            // The positive button takes the label chosen in init, and its press is handled by
            // DialogActionListener.
            positiveText = submitLabel
            positiveCallback =
                DialogActionListener(2, this@PhraseEditorDialog, context)

            // Only ADD_TO_IDEAS_DIRECTLY gets the single also-add-to-pool item. It is passed with
            // a one-element true array and handled by PoolOptionListener.
            if (source == PhraseImportSource.ADD_TO_IDEAS_DIRECTLY) {
                val choiceList = listOf<CharSequence>(activity.getTextRes(R.string.also_add_to_pool))
                val items = choiceList.toTypedArray()
                this.items(items)
                itemsCallbackMultiChoice2(
                    PoolOptionListener(this@PhraseEditorDialog),
                    false,
                    booleanArrayOf(true)
                )
            }
        }
        builder.build()
        dialog = builder
        // build() and create() both run before the input type is changed and show() is called.
        // Because inputField is nullable, the safe call skips the change when it is null.
        builder.dialog!!.create()
        // Combines sentence capitalisation, autocorrect and multi-line entry for the phrase text.
        builder.inputField?.inputType = InputType.TYPE_CLASS_TEXT or
                InputType.TYPE_TEXT_FLAG_CAP_SENTENCES or
                InputType.TYPE_TEXT_FLAG_AUTO_CORRECT or
                InputType.TYPE_TEXT_FLAG_MULTI_LINE
        builder.show()
    }

    /**
     * Every cancel path on every step ends here. It reports a null phrase with false, and does
     * nothing when no callback was given.
     */
    fun onCancelled() {
        callback?.onPhraseSelected(null, false)
    }
}
