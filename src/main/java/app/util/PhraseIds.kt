package app.util

/** Phrase and text ids: user-made (custom) texts get negative ids, built-in phrases positive ones. */
object PhraseIds {

    @JvmStatic
    fun isNegative(i: Int): Boolean {
        val ismatch = i < 0
        return ismatch
    }
}
