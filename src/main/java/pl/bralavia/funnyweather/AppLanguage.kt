package pl.bralavia.funnyweather

import java.util.Locale

/**
 * The languages the app's texts come in; [code] is the ISO 639 code stored in the `lang_pref`
 * preference and [nameRes] the language's display name in the settings list.
 */
enum class AppLanguage(val code: String, val nameRes: Int) {
    ENGLISH("en", R.string.language_english),
    POLISH("pl", R.string.language_polish);

    /** The language code, as matched against a locale's language. */
    val key: String
        get() = code

    fun toLocale(): Locale = Locale(code)

    companion object {
        /** The languages offered in the settings, in display order. */
        @JvmStatic
        val selectable: List<AppLanguage>
            get() = entries

        /** The language with the given code, or null for a null or unsupported code. */
        @JvmStatic
        fun fromCode(code: String?): AppLanguage? = entries.firstOrNull { it.code == code }

        /** The language matching a locale's language code (e.g. "pl"), or null. */
        @JvmStatic
        fun findLocationByName(language: String?): AppLanguage? = fromCode(language)
    }
}
