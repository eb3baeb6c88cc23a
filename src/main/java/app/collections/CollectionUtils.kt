package app.collections

import java.util.Collections

object CollectionUtils {
    /** A read-only snapshot of [list]: later changes to [list] don't show through. */
    @JvmStatic
    fun <T> immutableCopy(list: Collection<T>): List<T> =
        Collections.unmodifiableList(ArrayList(list))
}
