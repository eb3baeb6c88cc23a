package callbacks

/**
 * Shared callback object; [kind] selects its role (28: the time source handed to settings
 * parsing and split loading).
 */
class SharedCallbacks(@JvmField val kind: Int) {
}
