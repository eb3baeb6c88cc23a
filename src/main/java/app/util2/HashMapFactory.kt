/*
 * Function object that returns a new empty HashMap on each call.
 */
package app.util2

internal object HashMapFactory : () -> HashMap<Any, Any> {

  override fun invoke(): HashMap<Any, Any> {
    return HashMap()
  }
}
