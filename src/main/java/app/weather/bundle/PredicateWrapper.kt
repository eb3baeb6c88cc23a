/*
 * Adapts a Kotlin function to java.util.function.Predicate. Both kinds cast the function's result
 * to Boolean in the same way, so a non-Boolean result makes test throw.
 */
package app.weather.bundle

import java.util.function.Predicate

class PredicateWrapper : Predicate<Any?> {
    val kind: Int
    final val function: Function1<Any?, Any?>

    constructor(kind: Int, function: Function1<Any?, Any?>) : super() {
        this.kind = kind
        this.function = function
    }

    override fun test(input: Any?): Boolean {
        when (kind) {
            0 -> {
                return function.invoke(input) as Boolean
            }
            else -> {
                return function.invoke(input) as Boolean
            }
        }
    }
}
