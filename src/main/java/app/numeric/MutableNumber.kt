package app.numeric

/**
 * A number whose value can change after creation (see [MutableInt], [MutableLong]). The Number
 * conversions read the current value through [toNumber].
 */
abstract class MutableNumber : Number(), Comparable<Number> {

    /** The current value boxed as its own type (Int for MutableInt, Long for MutableLong). */
    abstract fun toNumber(): Number

    override fun toByte(): Byte = toNumber().toByte()

    override fun toDouble(): Double = toNumber().toDouble()

    override fun toFloat(): Float = toNumber().toFloat()

    override fun toInt(): Int = toNumber().toInt()

    override fun toLong(): Long = toNumber().toLong()

    override fun toShort(): Short = toNumber().toShort()
}
