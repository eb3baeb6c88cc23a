/*
 * Censors strings in one language: while enabled, words from that language's list are replaced
 * case-insensitively through the inherited replaceIgnoreCase. appendReplacement writes one
 * asterisk per character of the sequence it is given. Resource strings are first resolved through
 * localizedContext, so the text is in the app's chosen language before censoring. Equality and
 * hashing use only language and enabled. The companion also holds a volatile shared instance slot.
 */
package pl.bralavia.funnyweather

import android.content.Context
import android.content.ContextWrapper
import android.os.Build
import androidx.annotation.StringRes
import androidx.core.os.LocaleListCompat
import pl.bralavia.funnyweather.support.LApplication

class UiCensorship(
    val language: AppLanguage,
    val enabled: Boolean
) : LocaleHelper() {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is UiCensorship) return false

        if (language != other.language) return false
        if (enabled != other.enabled) return false

        return true
    }

    /**
     * As an expression, this when must cover every AppLanguage value, so a new language needs its
     * own word list here.
     */
    val censoredWords: List<String> = when (language) {
        AppLanguage.ENGLISH -> ProfanityLists.englishWords
        AppLanguage.POLISH -> ProfanityLists.polishWords
    }

    override fun appendReplacement(sequence: CharSequence, builder: StringBuilder) {
        repeat(sequence.length) {
            builder.append('*')
        }
    }

    /**
     * A null input stays null and is never passed to censor.
     */
    fun censorOrNull(s: String?) = s?.let { censor(it) }
    fun censor(s: String): String {
        // While disabled, the input is returned unchanged.
        if (!enabled) return s
        return replaceIgnoreCase(s, censoredWords)
    }

    fun getCensoredString(context: Context, @StringRes id: Int): String {
        return censor(localizedContext(context).getString(id))
    }

    fun getCensoredFormattedString(context: Context, @StringRes id: Int, vararg formatArgs: Any?): String {
        return censor(localizedContext(context).getString(id, *formatArgs))
    }


    override fun hashCode(): Int {
        var result = language.hashCode()
        result = 31 * result + enabled.hashCode()
        return result
    }

    override fun toString(): String {
        return "UiCensorship(language=$language, enabled=$enabled)"
    }
    companion object {
        @Volatile
        var instance: UiCensorship? = null

        /**
         * Walks the ContextWrapper chain. If it reaches a non-wrapper before
         * LApplication.instance, the original context is returned untouched. Otherwise, if the
         * first resource locale already has the app language's code, the context is returned as
         * is. In every other case a context localized to that language is created.
         */
        fun localizedContext(context: Context) : Context {
            // Only contexts that wrap the application instance get a localized copy
            var baseContext: Context = context
            while (baseContext != LApplication.instance) {
                if (baseContext !is ContextWrapper) return context
                baseContext = baseContext.baseContext
            }
            val configuration = context.resources.configuration
            // Before Android N the configuration exposes only a single locale, which is wrapped as
            // a one-element list.
            val resourcesLocales = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                LocaleListCompat.wrap(configuration.locales)
            } else {
                LocaleListCompat.create(configuration.locale)
            }

            val language = LocaleHelper.getAppLanguage(context)

            if (!resourcesLocales.isEmpty && resourcesLocales[0]?.language == language.code) {
                return context
            }

            return LocaleHelper.createLocalizedContext(context, language.toLocale())
        }
    }

}
