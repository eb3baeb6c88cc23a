/*
 * Wraps an Int message with value equality. Two wrappers are equal when their boxed messages are
 * equal, and hashCode follows the same value.
 */
package app.billing

class MessageWrapper(message: Int) {
    val message: Any = message

    override fun equals(other: Any?): Boolean {
        val wrapper = other as? MessageWrapper
        val msg = wrapper?.message
        return message == msg
    }

    override fun hashCode(): Int = message.hashCode()

    public override fun toString(): String {
        return "AbstractMessage{msg=" + message + "}"
    }
}
