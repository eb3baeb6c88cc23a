/*
 * Base class for phrase providers, sharing the context, an optional PhraseLookup, the
 * "custom_texts_pref" preferences and a PhraseSource built by the subclass. Subclasses supply the
 * phrase id lists and the category. mergeTexts joins ids from elsewhere with a provider's own ids,
 * leaving out those that PhraseUtils.isDisabled reports as hidden.
 */
package app.weather.phrases

import android.content.Context
import android.content.SharedPreferences
import java.util.concurrent.locks.ReentrantLock

abstract class TextProvider(val context: Context, val options: PhraseLookup?) : IconProvider {
    /** A special phrase id for an exact temperature (see CurrentIconCatalog), or null. */
    open fun getIdsForSpecialTemperature(temp: Double, preciseTemperature: Boolean): Int? = null

    val prefs: SharedPreferences = context.getSharedPreferences("custom_texts_pref", Context.MODE_PRIVATE)
    /**
     * createSource runs during this constructor, before subclass property initializers, so an
     * override must not rely on the subclass's own fields.
     */
    val source: PhraseSource = createSource(context)

    fun mergeTexts(ids: IntArray, ourTexts: IntArray): IntArray {
        var disabledCount = 0
        // Hidden entries are zeroed in the caller's array itself, so the array passed in is
        // changed.
        for (i in ourTexts.indices) {
            val textId = ourTexts[i]
            if (PhraseUtils.isDisabled(context, prefs, textId)) {
                disabledCount++
                ourTexts[i] = 0
            }
        }
        var ourTexts = ourTexts
        if (disabledCount > 0) {
            // Zero marks a removed entry; for example, ids [1] and ourTexts [5, 6, 7] with 6
            // hidden give [5, 0, 7], which compacts to [5, 7] and returns [1, 5, 7].
            val texts2 = IntArray(ourTexts.size - disabledCount)
            var f = 0
            for (i in ourTexts.indices) {
                val textId = ourTexts[i]
                if (textId != 0) {
                    texts2[f++] = textId
                }
            }

            ourTexts = texts2
        }
        // The other ids always come first and are never filtered here.
        return ids + ourTexts
    }

    abstract fun createSource(context: Context): PhraseSource

    /** The time type of the texts (ContentType ordinal), used with PhraseLookup.getPhrase. */
    abstract fun getCategory(): Int

    abstract fun getThunderIds(level: Int): IntArray

    companion object {
        private val lock = ReentrantLock()
    }
}
