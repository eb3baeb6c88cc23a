package delegates

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Property delegate that creates its value with [initializer] on first read and keeps it until
 * [reset] (or a write of null to [cachedValue]) drops it; the next read then creates a new one.
 * Writing the property stores the given value instead. Main-thread use only (views, ad wrappers).
 */
class ResettableLazy<T>(private val initializer: () -> T) : ReadWriteProperty<Any?, T> {

    /** The value held now, or null when none was created yet or it was reset. */
    var cachedValue: T? = null

    override fun getValue(thisRef: Any?, property: KProperty<*>): T {
        cachedValue?.let { return it }
        return initializer().also { cachedValue = it }
    }

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        cachedValue = value
    }

    fun reset() {
        cachedValue = null
    }
}
