/*
 * Fold step counting ThreadContextElements. Zero elements leave 0, exactly one leaves that
 * element, and more leave their count.
 */
package app.threadcontext

import kotlinx.coroutines.ThreadContextElement
import kotlin.coroutines.CoroutineContext

internal object ThreadCountFolder : (Any?, CoroutineContext.Element)->Any?
{
    override fun invoke(acc: Any?, element: CoroutineContext.Element): Any?
    {
        return when
        {
            // On the second element, acc is an element, so as? Int gives 1 and the count becomes
            // 2.
            element is ThreadContextElement<*> ->
                (acc as? Int ?: 1).let { if(it == 0) element else it + 1 }
            else -> acc
        }
    }
}
