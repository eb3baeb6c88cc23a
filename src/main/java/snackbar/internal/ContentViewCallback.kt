package snackbar.internal

/** Content of a snackbar, animated while the snackbar slides in and out. */
interface ContentViewCallback {
    fun animateContentIn()

    fun animateContentOut()
}
