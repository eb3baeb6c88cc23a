/*
 * Sealed family of IllegalStateException types, one per async-init misuse the init code detects,
 * such as self-await or main-thread use.
 */
package pl.bralavia.funnyweather.asyncinit

sealed class DeadlockException(msg: String) : IllegalStateException(msg) {
    class AwaitingItself(msg: String) : DeadlockException(msg)
    class CircularAwait(msg: String) : DeadlockException(msg)
    class IllegalAwaitBlocking(msg: String) : DeadlockException(msg)
    class MainThreadDetected(msg: String) : DeadlockException(msg)
}
