package ads.slot

/**
 * Conditions a native-ad slot needs before it loads: the screen is resumed ([LIFECYCLE]), the
 * page/parent holding the ads is shown ([PARENT_VISIBILITY]) and the slot's own card is on
 * screen ([VISIBILITY], tracked per slot only).
 */
enum class LifecycleEvent {
    LIFECYCLE,
    PARENT_VISIBILITY,
    VISIBILITY,
}
