package delegates

import kotlin.reflect.KProperty

/**
 * A mutable cell that can also back a delegated property (`var x by holder`). Reads and writes are
 * volatile, so a value set on one thread is seen on the others.
 */
class ValueHolder<T>() {

    @Volatile
    private var _value: Any? = null

    @Suppress("UNCHECKED_CAST")
    var value: T
        get() = _value as T
        set(v) {
            _value = v
        }

    constructor(initial: T) : this() {
        _value = initial
    }

    operator fun getValue(thisRef: Any?, property: KProperty<*>): T = value

    operator fun setValue(thisRef: Any?, property: KProperty<*>, newValue: T) {
        value = newValue
    }
}
