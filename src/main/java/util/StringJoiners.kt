package util

import java.util.StringJoiner

object StringJoiners {

    /**
     * A comma-separated list after [prefix]; with nothing added it reads "[prefix][emptyValue]",
     * e.g. "pending: none".
     */
    @JvmStatic
    fun create(prefix: String, separator: String = ", ", emptyValue: String = ""): StringJoiner =
        StringJoiner(separator, prefix, "").setEmptyValue(prefix + emptyValue)

    /** Adds [value]'s string form to [joiner] and returns the joiner. */
    @JvmStatic
    fun append(joiner: StringJoiner, value: Any?): StringJoiner = joiner.add(value.toString())
}
