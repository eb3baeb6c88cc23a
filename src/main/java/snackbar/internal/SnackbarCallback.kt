package snackbar.internal

/** Listener of one snackbar's lifecycle; every method does nothing unless overridden. */
abstract class SnackbarCallback {

    /** [progress] is the slide offset in pixels, or the 0..1 fraction when [animated]. */
    open fun onProgress(progress: Float, animated: Boolean) {}

    open fun onShown() {}

    open fun onHidden() {}

    open fun onDismissed(event: Int, snackbar: Snackbar) {}

    companion object {
        const val DISMISS_EVENT_SWIPE = 0
        const val DISMISS_EVENT_ACTION = 1
        const val DISMISS_EVENT_TIMEOUT = 2
        const val DISMISS_EVENT_MANUAL = 3
        const val DISMISS_EVENT_CONSECUTIVE = 4
    }
}
