/*
 * Immutable snapshot of the app's package, version strings, build version, device manufacturer and
 * details for the current process and the app's processes.
 */
package firebase.sessions.data

public data class ApplicationInfo2(
    val packageName: String,
    val versionName: String,
    val appBuildVersion: String,
    val deviceManufacturer: String,
    val currentProcessDetails: ProcessDetails,
    val appProcessDetails: List<ProcessDetails>
) {
    /**
     * Prints under the label AndroidApplicationInfo rather than the class name.
     */
    override fun toString(): String =
        "AndroidApplicationInfo(packageName=$packageName, versionName=$versionName, appBuildVersion=$appBuildVersion, deviceManufacturer=$deviceManufacturer, currentProcessDetails=$currentProcessDetails, appProcessDetails=$appProcessDetails)"
}
