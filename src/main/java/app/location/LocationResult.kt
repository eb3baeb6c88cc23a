package app.location

/** Outcome of a device-location request: LocationSuccess or NoLocation. */
sealed interface LocationResult

/** No usable location: no permission, no fix, a timeout or a provider failure. */
data object NoLocation : LocationResult
