/*
 * An int holder backed by a volatile field.
 */
package app.numeric

class MutableInt(@Volatile var value: Int) : MutableNumber() {

    override fun compareTo(other: Number): Int {
        // The other number is truncated with `toInt`, so comparing 2 with 2.9 returns 0.
        return value.compareTo(other.toInt())
    }

    override fun equals(other: Any?): Boolean {
        // Only another `MutableInt` with the same value is equal. A plain `Integer` never is.
        return other is MutableInt && value == other.value
    }

    override fun hashCode(): Int {
        return value
    }

    override fun toString(): String {
        return value.toString()
    }

    override fun toNumber(): Number {
        return value
    }
}
