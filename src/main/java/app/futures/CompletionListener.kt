package app.futures

/** Told once when a [ListenableFuture] it was added to finishes (done, failed or cancelled). */
fun interface CompletionListener {
    fun onComplete(future: ListenableFuture<*>)
}

typealias FutureListener = CompletionListener
