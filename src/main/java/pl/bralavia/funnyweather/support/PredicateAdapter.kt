/*
 * Wraps a Kotlin boolean function as a Java Predicate for streams.
 */
package pl.bralavia.funnyweather.support

import java.util.function.Predicate

public class PredicateAdapter(private val function: Function1<Any?, Boolean>) : Predicate<Any?> {
    override fun test(t: Any?): Boolean {
        return (function.invoke(t))
    }
}
