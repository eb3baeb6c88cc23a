package app.throwables

import java.util.Collections
import java.util.IdentityHashMap

object ThrowableUtils {

    /** [t] and its causes, outermost first; a cause seen before ends the chain (cycles). */
    @JvmStatic
    fun causeChain(t: Throwable): List<Throwable> {
        val seen = Collections.newSetFromMap(IdentityHashMap<Throwable, Boolean>())
        val chain = ArrayList<Throwable>()
        var current: Throwable? = t
        while (current != null && seen.add(current)) {
            chain.add(current)
            current = current.cause
        }
        return chain
    }
}
