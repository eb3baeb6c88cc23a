/*
 * Holds an installer package name and a pre-release flag, with value equality on both fields and a
 * compact description that marks pre-release and Play Store installs.
 */
package pl.bralavia.funnyweather

class InstallInfo(val installer: String?, val isPreRelease: Boolean) {
    val fromPlayStore = installer == "com.android.vending"

    override fun toString() = "InstallInfo: {${describe()}}"

    fun describe() = buildString(16) {
        append(if (isPreRelease) '#' else '$')
        append(' ')
        // Example: a pre-release Play Store install gives "# γ"; a release from installer x gives
        // "$  χ: x" with two spaces, and a null installer prints "null".
        if (fromPlayStore) append('γ') else append(" χ: $installer")
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is InstallInfo) return false

        if (isPreRelease != other.isPreRelease) return false
        if (installer != other.installer) return false

        return true
    }

    override fun hashCode(): Int {
        // 1231 and 1237 are the values Boolean.hashCode returns for true and false.
        var result = if (isPreRelease) 1231 else 1237
        result = 31 * result + (installer?.hashCode() ?: 0)
        return result
    }
}
