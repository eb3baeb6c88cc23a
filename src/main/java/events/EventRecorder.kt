package events

/** Receives named numeric measurements (e.g. timings in ms). */
interface EventRecorder {
    /** Label the measurements are filed under; null when they carry none. */
    fun label(): String?

    fun record(key: String, value: Long)

    /** Forgets what was recorded so far. */
    fun reset()
}
