/*
 * Pairs a TypedKey with a CacheRegistry, printed under the name Entry.
 */
package app.util2

data class MapEntry(override val key: TypedKey, val value: CacheRegistry) : KeyedEntry {
    override fun toString() = "Entry(key=$key, value=$value)"
}
