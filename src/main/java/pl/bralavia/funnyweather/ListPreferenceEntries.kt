/*
 * Holds a preference list's display names and stored values as two parallel arrays, where index i
 * of one matches index i of the other.
 */
package pl.bralavia.funnyweather

import app.futures.support.FutureUtils
import java.util.Arrays

class ListPreferenceEntries(
    val uiNames: Array<CharSequence>,
    val prefValues: Array<CharSequence>,
    prefKey: String?
) {
    /**
     * Unequal lengths fail with IllegalArgumentException. The message gives both sizes and, when
     * it is non-null, the preference key, which is not kept afterwards.
     */
    init {
        require(uiNames.size == prefValues.size) {
            buildString {
                append("The arrays must be of equal size: ")
                append("uiNames.size=").append(uiNames.size)
                append(", prefValues.size=").append(prefValues.size)
                append(".")
                if (prefKey != null) {
                    append(" Pref key: ").append(prefKey).append(".")
                }
            }
        }
    }

    /**
     * Equality and hashing use array contents, not array identity, so instances built from
     * separate but equal arrays are equal and hash alike.
     */
    override fun equals(other: Any?): Boolean =
        this === other || (other is ListPreferenceEntries &&
                prefValues.contentEquals(other.prefValues) &&
                uiNames.contentEquals(other.uiNames))

    override fun hashCode(): Int {
        var result = 17
        result = 31 * result + Arrays.hashCode(uiNames)
        result = 31 * result + Arrays.hashCode(prefValues)
        return result
    }

    override fun toString(): String {
        val joiner = FutureUtils.newJoiner("ListPreferenceEntries")
        val builder = StringBuilder()
        builder.clear()
        // Adds the entries uiNames=[...] and prefValues=[...] to the joiner. The builder is
        // cleared between them so the second entry does not repeat the first.
        builder.append("uiNames").append("=").append(uiNames.contentToString())
        joiner.add(builder)
        builder.clear()
        joiner.add(builder.append("prefValues").append("=").append(prefValues.contentToString()))
        return joiner.toString()
    }
}
