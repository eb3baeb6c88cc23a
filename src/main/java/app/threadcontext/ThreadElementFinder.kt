/*
 * Fold step that keeps the first ThreadContextElement it meets and ignores later ones. It yields
 * null if the context has none.
 */
package app.threadcontext

import kotlinx.coroutines.ThreadContextElement
import kotlin.coroutines.CoroutineContext

internal object ThreadElementFinder : (ThreadContextElement<*>?, CoroutineContext.Element)->ThreadContextElement<*>?
{
    override fun invoke(found: ThreadContextElement<*>?, element: CoroutineContext.Element) = found
        ?: if(element is ThreadContextElement<*>) element else null
}
