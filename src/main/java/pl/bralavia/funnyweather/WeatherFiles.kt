package pl.bralavia.funnyweather

/**
 * Guards the weather files in files/ (weather*.json and the weatherjs_* provider caches): every
 * write, move, delete and cleanup of them holds [lock], so no reader sees a half-written or
 * half-moved file. It is the same object as LocaleHelper.lock (and Defaults.PLACEHOLDER), which
 * older code holds for the same files.
 */
object WeatherFiles {
    @JvmField
    val lock: Any = LocaleHelper.lock
}
