/*
 * Plain key-value pair; as a data class, it compares and hashes by both key and value.
 */
package app.cache

internal data class ImmutableEntry<K, V>(override val key: K, override val value: V) : Map.Entry<K, V>
