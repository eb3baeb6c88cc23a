package collections

import java.util.function.Predicate

object ListUtils {

    /** Removes every element of [list] that [filter] matches; true when anything was removed. */
    @JvmStatic
    fun <T> removeMatching(list: MutableList<T>, filter: Predicate<in T>): Boolean = list.removeIf(filter)
}
