package pl.bralavia.funnyweather.support

import app.dialog.DialogBuilder
import app.dialog.OnDialogButtonListener
import app.weather.phrases.PhraseUtils
import pl.bralavia.funnyweather.LocaleHelper
import pl.bralavia.funnyweather.textmanagers.Phrase

/**
 * Confirm button of the "delete phrase?" dialog: the own phrase leaves the list at once and is
 * removed from the custom pool in the background.
 */
class PhraseDeleteListener(
    private val phrase: Phrase,
    private val activity: PhrasesActivity
) : OnDialogButtonListener {

    override fun onButtonClick(dialog: DialogBuilder, buttonId: Int) {
        activity.removePhrase(phrase)
        val context = activity.applicationContext
        val id = phrase.phraseId
        LocaleHelper.runUrgent("PhrasesActivity_phrase_remover", Runnable { PhraseUtils.removeCustomText(context, id) })
    }
}
