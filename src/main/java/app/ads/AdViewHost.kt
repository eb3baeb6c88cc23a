package app.ads

/** Something that shows an ad and reports its events to one [AdListener2]. */
interface AdViewHost {
    /** Null stops the reports. */
    fun setListener(listener: AdListener2?)
}
