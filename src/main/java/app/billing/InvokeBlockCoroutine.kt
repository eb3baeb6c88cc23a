package app.billing

/**
 * Runs [block] and returns its result.
 */
internal suspend fun invokeBlock(
    block: suspend () -> Any?
): Any? = block()
