package app.billing

/** How long a subscriptions-screen snackbar stays. */
enum class SnackbarDuration {
    SHORT,
    MEDIUM,
    LONG,
}
