package pl.bralavia.funnyweather.support

import android.content.Context
import android.content.res.Resources
import androidx.core.content.edit
import app.log.Logger2
import app.weather.phrases.PhraseUtils
import pl.bralavia.funnyweather.textmanagers.Phrase

/**
 * Saves the hidden flag of a built-in phrase in "custom_texts_pref": kind 1 unhides it (drops its
 * entry name from "disabled_texts"), any other kind hides it through PhraseUtils.
 */
class PhraseTask(
    private val activity: PhrasesActivity,
    private val phrase: Phrase,
    private val kind: Int
) : Runnable {

    constructor(phrase: Phrase, activity: PhrasesActivity, kind: Int) : this(activity, phrase, kind)

    override fun run() {
        val context = activity.applicationContext
        when (kind) {
            1 -> unhide(context)
            else -> PhraseUtils.removeCustomText(context, phrase.phraseId)
        }
    }

    private fun unhide(context: Context) {
        val prefs = context.getSharedPreferences("custom_texts_pref", Context.MODE_PRIVATE)
        val disabled = prefs.getStringSet("disabled_texts", null) ?: return
        val name = try {
            context.resources.getResourceEntryName(phrase.phraseId)
        } catch (e: Resources.NotFoundException) {
            Logger2.reportException(true, e)
            return
        }
        if (!disabled.contains(name)) return
        // A copy is written back; the set from getStringSet must not be changed.
        val newSet = HashSet(disabled)
        newSet.remove(name)
        prefs.edit { putStringSet("disabled_texts", newSet) }
    }
}
