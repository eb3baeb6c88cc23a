package app.licenses

/**
 * Licence content that is a link to the licence text instead of the text itself; the card opens
 * the link instead of showing a dialog.
 */
open class LicenseUrl(val url: String) : CharSequence by url {
    override fun equals(other: Any?): Boolean = other is LicenseUrl && other.url == url

    override fun hashCode(): Int = url.hashCode()

    override fun toString(): String = url
}

/** Content of [CustomLicense]: the Creative Commons Attribution 4.0 licence. */
class CustomLicenseContent : LicenseUrl("https://creativecommons.org/licenses/by/4.0/")
