/*
 * Installs and later restores every ThreadContextElement of a coroutine context. The value
 * returned by updateThreadContext must be passed back to restoreThreadContext. It is the
 * no-elements marker, a ThreadState for two or more elements, or a single element's own saved
 * value.
 */
package app.threadcontext

import app.symbols.Symbol
import kotlinx.coroutines.ThreadContextElement
import kotlin.coroutines.CoroutineContext

object ThreadContextUtils
{
	// Used as a snapshot of optimistic updates in order not to allocate ThreadState
	@JvmField
	val noThreadElements = Symbol("NO_THREAD_ELEMENTS", 1)
	
	fun updateThreadContext(context: CoroutineContext, oldState: Any?): Any?
	{
		var i = oldState
		if(oldState == null)
		{
			// ThreadCountFolder yields 0, the lone element, or a count of 2 or more.
			i = context.fold(0, ThreadCountFolder)!!
		}
		return when
		{
			i == 0 -> noThreadElements
			// For example, with a count of 2, ThreadState(2, context) is filled by
			// ThreadStateUpdater with each element's saved value in context order.
			i is Int -> context.fold(ThreadState(i, context), ThreadStateUpdater)
			else -> (i as ThreadContextElement<Any?>).updateThreadContext(context)
		}
	}
	
	fun restoreThreadContext(context: CoroutineContext, oldState: Any?)
	{
		if (oldState === noThreadElements)
		{
			return
		}
		if (oldState is ThreadState)
		{
			val elements: Array<ThreadContextElement<Any?>?> = oldState.elements
			       // Reverse order means the element installed last is undone first.
			       for (i: Int in (elements.indices).reversed())
			{
				elements[i]!!.restoreThreadContext(context, oldState.values[i])
			}
		}
		else 
		{
			     // A single element returned its own old value, so it is found again as the first
			     // ThreadContextElement in the context.
			     return (context
				     .fold(null, ThreadElementFinder) as ThreadContextElement<Any?>)
				     .restoreThreadContext(context,oldState)
		}
	}
}
