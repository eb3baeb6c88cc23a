/*
 * A list of topics compared as an unordered set of the same size.
 */
package app.topics2

import java.util.HashSet
import java.util.Objects

class TopicList(val topics: List<*>) {
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is TopicList) {
            return false
        }
        if (topics.size != other.topics.size) {
            return false
        }
        // Order and duplicate counts are ignored once the sizes match. For example, [a,a,b] equals
        // [a,b,b].
        return HashSet(topics) == HashSet(other.topics)
    }

    override fun hashCode(): Int = Objects.hash(topics.size, HashSet(topics))

    override fun toString(): String {
        return "Topics=$topics"
    }
}
