package app.util2

/**
 * Which location permission rationale the system asks for: none, foreground (coarse/fine) or
 * background.
 */
enum class ExecutionContext {
    NONE,
    FOREGROUND,
    BACKGROUND,
}
