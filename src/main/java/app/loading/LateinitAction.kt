package app.loading

/**
 * Runs [action] on a target with a value once both are known: whichever of [attach]/[invoke]
 * supplies the missing half triggers it, and every later value is applied again to the target.
 * Meant for the main thread (a view and the data it shows).
 */
class LateinitAction<T : Any, V : Any>(private val action: T.(V) -> Unit) {

    private var target: T? = null
    private var value: V? = null

    /** Supplies the target and/or a new value; runs the action when both are present. */
    operator fun invoke(target: T? = null, value: V? = null) {
        if (target != null) this.target = target
        if (value != null) this.value = value
        val t = this.target ?: return
        val v = this.value ?: return
        t.action(v)
    }

    fun attach(target: T) = invoke(target = target)
}
