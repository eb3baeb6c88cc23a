package app.futures

/**
 * Suspending wrapper returning whatever await() yields.
 */
suspend fun TaskFuture.awaitLambda(): Any? {
    return await()
}
