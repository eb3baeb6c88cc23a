package app.weather.phrases

import android.content.Context
import android.content.SharedPreferences
import java.util.concurrent.locks.ReentrantLock
import weather.icons.WeatherIconBase

abstract class TextProvider(val context: Context, val options: PhraseLookup?) : IconProvider {
    open fun lookupId(generator: Double, kind: Boolean): Int? = null

    val prefs: SharedPreferences = context.getSharedPreferences("custom_texts_pref", Context.MODE_PRIVATE)
    /**
     * createSource runs during base construction, so subclass implementations must not rely on
     * their own properties.
     */
    val source: WeatherIconBase = createSource(context)

    /**
     * Disabled entries in ourTexts are zeroed in place, which changes the caller's array. Zero
     * works as a marker because Android resource ids are never 0.
     */
    fun mergeTexts(ids: IntArray, ourTexts: IntArray): IntArray {
        var disabledCount = 0
        for (i in ourTexts.indices) {
            val textId = ourTexts[i]
            if (PhraseUtils.isDisabled(context, prefs, textId)) {
                disabledCount++
                ourTexts[i] = 0
            }
        }
        var ourTexts = ourTexts
        if (disabledCount > 0) {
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
        // ids are never filtered. For example, ids [a] with ourTexts [x, y, z] where y is disabled
        // gives [a, x, z].
        return ids + ourTexts
    }

    abstract fun createSource(context: Context): WeatherIconBase

    abstract fun getCategory(): Int

    companion object {
        private val lock = ReentrantLock()
    }
}
