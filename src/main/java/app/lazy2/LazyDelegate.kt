/*
 * Read-only delegate that runs its initializer on first read and caches the result for later
 * reads.
 */
package app.lazy2

import app.support.SettingsClickListener
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

class LazyDelegate(initializer: SettingsClickListener) : ReadOnlyProperty<Any?, Any?> {
    val initializer: () -> Any? = initializer

    @Volatile
    var cachedValue: Any? = null

    override fun getValue(thisRef: Any?, property: KProperty<*>): Any? {
        return resolve()
    }

    fun resolve(): Any? {
        var value = cachedValue
        // A null result is not cached, so the initializer runs again on each read until it returns
        // non-null.
        if (value == null) {
            value = initializer()
            cachedValue = value
        }
        return value
    }
}
