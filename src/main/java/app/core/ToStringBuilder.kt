package app.core

import java.util.StringJoiner

/**
 * Builds "Name{a=1, b=x}" strings for toString(): fields appear in the order they are added.
 * [capacity] is a size hint kept for callers; the joiner grows as needed.
 */
class ToStringBuilder(name: String, @Suppress("UNUSED_PARAMETER") capacity: Int) {

    /** The underlying joiner, for entries that are not name=value pairs. */
    val joiner: StringJoiner = StringJoiner(", ", "$name{", "}")

    fun add(value: Any?, name: String): ToStringBuilder {
        joiner.add("$name=$value")
        return this
    }

    fun field(value: Any?, name: String): ToStringBuilder = add(value, name)

    override fun toString(): String = joiner.toString()
}
