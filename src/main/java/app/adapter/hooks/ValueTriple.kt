/*
 * Holds three nullable values and compares, hashes and prints them by content, in the way a Kotlin
 * Triple does.
 */
package app.adapter.hooks

class ValueTriple(first: Boolean?, second: Any?, third: Int?) {
    val first: Any? = first
    val second: Any? = second
    val third: Any? = third

    override fun equals(other: Any?): Boolean {
        if (this !== other) {
            if (other is ValueTriple) {
                if (first == other.first && second == other.second && third == other.third) {
                    return true
                }
            }
            return false
        }
        return true
    }

    /**
     * Uses the usual 31-multiplier chain, with null hashing to 0; for example, first null, second
     * 2 and third 5 give (0*31 + 2)*31 + 5 = 67.
     */
    override fun hashCode(): Int {
        val firstPart = (first?.hashCode() ?: 0) * 31
        val secondPart = (firstPart + (second?.hashCode() ?: 0)) * 31
        return secondPart + (third?.hashCode() ?: 0)
    }

    override fun toString(): String {
        return "Triple(first=$first, second=$second, third=$third)"
    }
}
