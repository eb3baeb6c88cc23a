package providers

/** Hands out a value on demand: [get] a shared or prepared one, [construct] a fresh one. */
interface ValueProvider {
    fun get(): Any

    fun construct(): Any
}
