/*
 * Adapts a Runnable to a Callable: call runs the work once and returns null. Every kind value
 * takes the same path, so kind does not change the result.
 */
package pl.bralavia.funnyweather

import java.util.concurrent.Callable

class RunnableCallable(
    private val kind: Int,
    private val work: Runnable,
) : Callable<Any?> {
    override fun call(): Any? {
        when (kind) {
            0 -> {
                (work).run()
            }
            1 -> {
                (work).run()
            }
            else -> {
                (work).run()
            }
        }
        return null
    }
}
