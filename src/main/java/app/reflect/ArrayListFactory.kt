/*
 * Stateless singleton function that returns a new, empty ArrayList on every call.
 */
package app.reflect

internal object ArrayListFactory : () -> ArrayList<Any?> {
    override fun invoke() = ArrayList<Any?>()
}
