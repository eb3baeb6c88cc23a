package pl.bralavia.funnyweather.support

/**
 * The two listeners of one bound [SeekBarPreference]: the seek bar listener and the value text
 * watcher. Each detaches the other while it is changing the value, so they find each other here.
 */
class SeekBarListeners(preference: SeekBarPreference) {
    val seekBarListener = SeekBarChangeListener(this, preference)
    val watcher = SeekBarTextWatcher(this, preference)
}
