/*
 * Mutable map over an EnumMap filled with one value per enum constant at construction, so lookups
 * never miss and later writes can only replace values.
 */
package app.view

import java.util.Collections
import java.util.EnumMap

/** EnumMap that always contains all keys; deletion prohibited */
class FullEnumMap<K : Enum<K>, V : Any>(
    keyClass: Class<K>,
    valueInit: (K) -> V
) : MutableMap<K, V> {
    val enumMap = EnumMap<K, V>(keyClass).also {
        for (key in keyClass.enumConstants) {
            it[key] = valueInit(key)
        }
    }
    /**
     * Fixed at construction; it stays right because puts only replace and removals throw.
     */
    override val size: Int = enumMap.size // == keyClass.enumConstants.size
    override fun isEmpty(): Boolean = false
    override fun containsKey(key: K): Boolean = true
    override fun containsValue(value: V): Boolean = enumMap.containsValue(value)
    /**
     * The !! holds because every key was filled and none can be removed.
     */
    override fun get(key: K): V = enumMap[key]!!
    /**
     * Returns the replaced value, never null, since every key already has one.
     */
    override fun put(key: K, value: V): V = enumMap.put(key, value)!!
    override fun remove(key: K): V? = throw UnsupportedOperationException("Deleting entries from FullEnumMap is prohibited")
    override fun clear() = throw UnsupportedOperationException("Deleting entries from FullEnumMap is prohibited")
    /**
     * Read-only wrappers block removal through the key, value and entry collections.
     */
    override val keys: MutableSet<K> get() = Collections.unmodifiableSet(enumMap.keys)
    override val values: MutableCollection<V> get() = Collections.unmodifiableCollection(enumMap.values)
    override val entries: MutableSet<MutableMap.MutableEntry<K, V>> get() = Collections.unmodifiableSet(enumMap.entries)
    override fun putAll(from: Map<out K, V>) = enumMap.putAll(from)
}
