package common

/** Shared character tables. */
object NoOpStubs {
    /** Lower-case hexadecimal digits, indexed by digit value. */
    @JvmField
    val hexChars: CharArray = "0123456789abcdef".toCharArray()

    /** The same hexadecimal digits, under the name the sync operations use. */
    @JvmField
    val CHARS: CharArray = hexChars
}
