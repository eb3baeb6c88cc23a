/*
 * Exposes two enum-keyed maps through the Map interface as a read-only view. Lookups, size and the
 * key set come from keyMap, which is indexed by DiscoveryTarget. containsValue and the values view
 * come from the keys of valueMap, which is indexed by MessageResult2. Every mutating method throws
 * UnsupportedOperationException, and neither map is written anywhere in this class.
 */
package app.cache

import app.consent.DiscoveryTarget
import app.consent.MessageResult2
import java.util.Collections
import java.util.EnumMap
import java.util.function.BiFunction
import java.util.function.Function

internal class ImmutableMap : MutableMap<Any?, Any?> {
    /**
     * Only DiscoveryTarget constants can be keys here, and iteration follows the enum's
     * declaration order.
     */
    private val keyMap = EnumMap<DiscoveryTarget, Any?>(DiscoveryTarget::class.java)
    /**
     * Its keys, not its values, back containsValue and the values view.
     */
    private val valueMap = EnumMap<MessageResult2, Any?>(MessageResult2::class.java)

    override fun clear() {
        throw UnsupportedOperationException("Operation is not supported for read-only collection")
    }

    override fun compute(key: Any?, remappingFunction: BiFunction<in Any?, in Any?, out Any?>): Any? {
        throw UnsupportedOperationException("Operation is not supported for read-only collection")
    }

    override fun computeIfAbsent(key: Any?, mappingFunction: Function<in Any?, out Any?>): Any? {
        throw UnsupportedOperationException("Operation is not supported for read-only collection")
    }

    override fun computeIfPresent(key: Any?, remappingFunction: BiFunction<in Any?, in Any?, out Any?>): Any? {
        throw UnsupportedOperationException("Operation is not supported for read-only collection")
    }

    override fun containsKey(key: Any?): Boolean {
        // Non-enum keys, including null, answer false without reaching the EnumMap. An enum
        // constant of another type also gives false, because EnumMap checks the key's class.
        if (key is Enum<*>) {
            return keyMap.containsKey(key as Enum<*>)
        } else {
            return false
        }
    }

    // values are looked up as keys of the reverse map
    override fun containsValue(value: Any?): Boolean {
        if (value is Enum<*>) {
            return valueMap.containsKey(value)
        } else {
            return false
        }
    }

    override fun remove(key: Any?, value: Any?): Boolean {
        throw UnsupportedOperationException("Operation is not supported for read-only collection")
    }

    override fun replace(key: Any?, oldValue: Any?, newValue: Any?): Boolean {
        throw UnsupportedOperationException("Operation is not supported for read-only collection")
    }

    override fun replaceAll(function: BiFunction<in Any?, in Any?, out Any?>) {
        throw UnsupportedOperationException("Operation is not supported for read-only collection")
    }

    override val entries: MutableSet<MutableMap.MutableEntry<Any?, Any?>>
        get() {
            return DownloadErrorInfo((keyMap as Map<Any?, Any?>).entries)
        }
    override val size: Int
        get() {
            // This counts keyMap only, so it can differ from the number of elements in values.
            return keyMap.size
        }

    override fun get(key: Any?): Any? {
        // Stored values are cast to Enum, so a non-enum value would fail here with
        // ClassCastException. A missing key or a non-enum key yields null.
        if (key is Enum<*>) {
            return (keyMap as Map<Any?, Any?>)[key as Enum<*>] as Enum<*>?
        } else {
            return null as Enum<*>?
        }
    }

    override val keys: MutableSet<Any?>
        get() {
            // This is a live view: later changes to keyMap show through it, but add or remove on
            // the view throws UnsupportedOperationException.
            return Collections.unmodifiableSet(keyMap.keys) as MutableSet<Any?>
        }

    override val values: MutableCollection<Any?>
        get() {
            // This is built from valueMap's key set, so a result of get(k) need not appear here.
            return Collections.unmodifiableSet(valueMap.keys) as MutableCollection<Any?>
        }

    override fun merge(key: Any?, value: Any?, remappingFunction: BiFunction<in Any?, in Any?, out Any?>): Any? {
        throw UnsupportedOperationException("Operation is not supported for read-only collection")
    }

    override fun put(key: Any?, value: Any?): Any? {
        throw UnsupportedOperationException("Operation is not supported for read-only collection")
    }

    override fun putAll(from: Map<out Any?, Any?>) {
        throw UnsupportedOperationException("Operation is not supported for read-only collection")
    }

    override fun putIfAbsent(key: Any?, value: Any?): Any? {
        throw UnsupportedOperationException("Operation is not supported for read-only collection")
    }

    override fun remove(key: Any?): Any? {
        throw UnsupportedOperationException("Operation is not supported for read-only collection")
    }

    override fun replace(key: Any?, value: Any?): Any? {
        throw UnsupportedOperationException("Operation is not supported for read-only collection")
    }

    override fun isEmpty(): Boolean {
        return keyMap.isEmpty()
    }
}
