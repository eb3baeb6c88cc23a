package app.weather.phrases

/**
 * The time a phrase talks about. The ordinal picks the phrase source in PhraseUtils. [value] (the
 * ordinal with bit 7 set, e.g. 0x81 for today) is packed into custom phrase ids (bits 24 and up),
 * which makes those ids negative and tells them apart from string resource ids.
 */
enum class ContentType(@JvmField val key: String) {
    TYPE_TIME_CURRENT("current"),
    TYPE_TIME_TODAY("today"),
    TYPE_TIME_TOMORROW("tomorrow"),
    TYPE_TIME_FUTURE("future"),
    ;

    val value: Int get() = 0x80 or ordinal

    val id: Int get() = ordinal

    val displayName: String get() = name

    companion object {
        @JvmStatic
        fun fromId(id: Int): ContentType =
            entries.getOrNull(id) ?: throw IllegalArgumentException("Unknown content type: $id")

        /** The type whose [value] is [code] (the top byte of a custom phrase id). */
        @JvmStatic
        fun fromCode(code: Int): ContentType =
            entries.firstOrNull { it.value == code } ?: throw IllegalArgumentException("Unknown content type code: $code")
    }
}
