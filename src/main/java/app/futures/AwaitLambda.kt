/*
 * Suspends until this future completes, then returns its result.
 */
package app.futures

suspend fun ListenableFuture<*>.awaitLambda(): Any? {
    return await()
}
