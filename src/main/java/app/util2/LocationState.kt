package app.util2

/**
 * Location permission currently held: [fineLocation] tells fine from coarse access, and
 * [backgroundLocation] whether it also covers background use.
 */
sealed class LocationState(val fineLocation: Boolean, val backgroundLocation: Boolean) {
    override fun toString() = "${javaClass.simpleName}(fine=$fineLocation, background=$backgroundLocation)"
}

/** Location access only while the app is in use. */
class ForegroundLocationState(fineLocation: Boolean, backgroundLocation: Boolean) :
    LocationState(fineLocation, backgroundLocation)

/** Location access that also covers background work (always the case below Android 10). */
class BackgroundLocationState(fineLocation: Boolean, backgroundLocation: Boolean) :
    LocationState(fineLocation, backgroundLocation)
