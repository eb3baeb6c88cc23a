package settings

/** Crash reporting settings, valid until [expiresAtMillis]. */
class Settings(
    @JvmField val expiresAtMillis: Long,
    @JvmField val sessionData: SessionData,
    @JvmField val featureFlagData: FeatureFlagData,
    @JvmField val onDemandUploadRatePerMinute: Double,
    @JvmField val onDemandBackoffBase: Double,
    @JvmField val onDemandBackoffStepDurationSeconds: Int,
)

/** Per-session limits: how many custom (non-fatal) exceptions a session keeps. */
class SessionData(
    @JvmField val maxCustomExceptionEvents: Int,
    @JvmField val collectCompleteSessions: Boolean,
)

/** Which kinds of crash data are collected. */
class FeatureFlagData(
    @JvmField val collectReports: Boolean,
    @JvmField val collectAnrs: Boolean,
    @JvmField val collectBuildIds: Boolean,
)
