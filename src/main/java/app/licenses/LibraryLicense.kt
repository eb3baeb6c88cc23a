package app.licenses

import pl.bralavia.funnyweather.R

/** The licence a library is shipped under; [nameRes] is its short name shown on the card. */
sealed class LibraryLicense(val nameRes: Int)

/** Apache License 2.0; its text is filled in with the library's year and author. */
object ApacheLicense : LibraryLicense(R.string.license_name_apache2)

/** MIT License; its text is filled in with the library's year and author. */
object MitLicense : LibraryLicense(R.string.license_name_mit)

/** Creative Commons Attribution; its content is a link to the licence ([CustomLicenseContent]). */
object CustomLicense : LibraryLicense(R.string.license_name_cc_by)

/** The maker's own terms, found on the library's page; there is no licence text to show. */
object NoLicense : LibraryLicense(R.string.license_name_custom)
