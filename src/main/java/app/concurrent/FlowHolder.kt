package app.concurrent

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first

/**
 * Holds the latest value published by [set] (null until the first one). [await] suspends until a
 * value is there; later values replace earlier ones.
 */
class FlowHolder<T : Any> {
    private val state = MutableStateFlow<T?>(null)

    fun get(): T? = state.value

    fun set(value: T) {
        state.value = value
    }

    suspend fun await(): T = state.filterNotNull().first()

    override fun toString(): String = "FlowHolder(${state.value})"
}
