/*
 * Counts two things over the strings that PhraseStringsLoader loads for the R.string fields: names
 * that start with a keyword prefix, and profanity occurrences in the lowercased values. The word
 * list is Polish when the app language is Polish and English otherwise. Cancellation is checked
 * before and after the scan.
 */
package pl.bralavia.funnyweather

import android.content.Context
import java.util.Locale
import app.weather.phrases.PhraseStringsLoader
import app.work.CoroutineLauncher
import kotlinx.coroutines.CoroutineScope as WorkScope

class KeywordCountCoroutine(private val context: Context) {

    fun run(coroutineScope: WorkScope): IntPair {
        val keywordPrefixes = PhraseStringsLoader.conditionPrefixes
        val fields = R.string::class.java.fields
        val allStrings = PhraseStringsLoader.getAllStrings(context, fields.toList())
        CoroutineLauncher.checkActive(coroutineScope.coroutineContext)

        // The capacity works out to 21 + 1 = 22, so up to 16 prefixes fit without rehashing.
        // Duplicates collapse in the set.
        val mutableKeywordPrefixes = HashSet<String>((16 / 0.75f).toInt() + 1)
        keywordPrefixes.let { mutableKeywordPrefixes.addAll(it) }
        mutableKeywordPrefixes.addAll(setOf("temp_", "wind_"))

        val profanityWords = when (LocaleHelper.getAppLanguage(context)) {
            AppLanguage.POLISH -> ProfanityLists.polishWords
            else -> ProfanityLists.englishWords
        }

        var countBadWords = 0
        var countKeywordPrefix = 0
        for ((key, value) in allStrings) {
            var normalValue = value
            // every occurrence of a listed word is cut out and counted
            if (normalValue.isNotEmpty()) {
                // Lowercasing matters because the match below is case-sensitive.
                normalValue = normalValue.lowercase(Locale.getDefault())
                for (word in profanityWords) {
                    // Each match is cut out and the search starts over. For "aabb" and the word
                    // "ab", the first cut leaves "ab" and the second leaves "", so two are
                    // counted. A cut can also join pieces into a new match.
                    while (normalValue.contains(word, ignoreCase = false)) {
                        val index = normalValue.indexOf(word)
                        normalValue = normalValue.substring(0, index) +
                                normalValue.substring(index + word.length)
                        countBadWords++
                    }
                }
            }
            // An empty key skips only the prefix check; its value has already been scanned.
            if (key.isEmpty()) {
                continue
            }
            for (prefix in mutableKeywordPrefixes) {
                if (key.length < prefix.length) {
                    continue
                }
                if (key.startsWith(prefix, ignoreCase = false)) {
                    // The break means each key counts at most once, even if several prefixes
                    // match.
                    countKeywordPrefix++
                    break
                }
            }
        }

        CoroutineLauncher.checkActive(coroutineScope.coroutineContext)
        // The first value is the prefix count and the second is the bad-word count.
        return IntPair(countKeywordPrefix, countBadWords)
    }
}
