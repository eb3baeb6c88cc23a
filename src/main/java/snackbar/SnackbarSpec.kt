package snackbar

/**
 * What a snackbar shows; two equal specs mean the same message is already on screen.
 */
data class SnackbarSpec(
    val variant: Int,
    val highlighted: Boolean,
    val text: CharSequence?,
    val duration: Int,
)
