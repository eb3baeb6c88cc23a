package ads.slot

/** State of a native-ad slot, derived from its [LifecycleEvent] flags. */
enum class LifecycleState {
    RESUMED,
    PAUSED,
    DESTROYED,
}
