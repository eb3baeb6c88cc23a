/*
 * A volatile long starting at 0. It compares other numbers after converting them with `toLong`.
 */
package app.numeric

class MutableLong : MutableNumber() {
    @Volatile
    var value: Long = 0

    override fun compareTo(other: Number): Int {
        return value.compareTo(other.toLong())
    }

    override fun toNumber(): Number {
        return value
    }
}
