package grouping

/**
 * Lists of values grouped by key, backed by [map]. A key's list is created empty the first time it
 * is asked for, so [listFor] never returns null.
 */
class GroupedLists<K, V>(private val map: MutableMap<K, MutableList<V>>) {

    fun listFor(key: K): MutableList<V> = map.getOrPut(key) { ArrayList() }
}
