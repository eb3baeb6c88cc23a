/*
 * Fold step that installs each ThreadContextElement on the thread. It records the returned old
 * value and the element in the next slot, so restoreThreadContext can undo them.
 */
package app.threadcontext

import kotlinx.coroutines.ThreadContextElement
import kotlin.coroutines.CoroutineContext

internal object ThreadStateUpdater : (ThreadState, CoroutineContext.Element)->ThreadState
{
    override fun invoke(state: ThreadState, element: CoroutineContext.Element): ThreadState
    {
        if(element is ThreadContextElement<*>)
        {
            val oldValue = (element as ThreadContextElement<Any?>).updateThreadContext(state.context)
            val i = state.count
            // count doubles as the next free index, so one element's value and the element itself
            // share slot i.
            state.values[i] = oldValue
            state.count = i + 1
            state.elements[i] = element as ThreadContextElement<Any?>
        }
        return state
    }
}
