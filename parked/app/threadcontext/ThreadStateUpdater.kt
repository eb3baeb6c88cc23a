package app.threadcontext

import kotlinx.coroutines.ThreadContextElement
import pl.bralavia.funnyweather.asyncinit.AsyncInitContext
import kotlin.coroutines.CoroutineContext

internal object ThreadStateUpdater : (ThreadState, CoroutineContext.Element)->ThreadState
{
    override fun invoke(state: ThreadState, element: CoroutineContext.Element): ThreadState
    {
        if(element is ThreadContextElement<*>)
        {
            val oldValue = (element as AsyncInitContext).enterThread(state.context)
            // Each old value goes at the same index as its element, so restore can pair them in
            // reverse fold order.
            val i = state.count
            state.values[i] = oldValue
            state.count = i + 1
            state.elements[i] = element as ThreadContextElement<Any?>
        }
        return state
    }
}
