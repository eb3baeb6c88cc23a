/*
 * Orders values by calling the dispatcher with both operands and truncating its numeric result to
 * Int.
 */
package app.util4

import app.intro.FunctionDispatcher
import java.util.Comparator

internal class FunctionComparator(private val function: FunctionDispatcher) : Comparator<Any?>
{
    override fun compare(o1: Any?, o2: Any?): Int =
            (function(o1 as Any, o2 as Any) as Number).toInt()
}
