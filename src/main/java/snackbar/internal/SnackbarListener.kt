package snackbar.internal

/**
 * Set on a snackbar's base layout: on the first layout it starts the slide-in, and on detach it
 * dismisses the snackbar if the manager still holds it.
 */
class SnackbarListener(@JvmField val parent: Snackbar)

typealias LayoutChangeListener = SnackbarListener

typealias AttachStateChangeListener = SnackbarListener
