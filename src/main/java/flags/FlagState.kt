package flags

/** Whether one feature flag is on. */
class FlagState(@JvmField val enabled: Boolean)
