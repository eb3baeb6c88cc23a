/*
 * Turns a LibraryInfo into display strings resolved once against a Context when the entry is
 * built, with the license text chosen by license type. Entries sort by name alone, but equality
 * and hashing use all seven properties, so two entries with the same name can compare as 0 and
 * still be unequal.
 */
package app.licenses

import android.content.Context
import pl.bralavia.funnyweather.LocaleHelper
import pl.bralavia.funnyweather.getString3
import pl.bralavia.funnyweather.getFormattedString
import pl.bralavia.funnyweather.R

class LibraryEntry(libraryInfo: LibraryInfo, context: Context): Comparable<LibraryEntry> {
    val name: String = getString3(context, libraryInfo.nameRes)
    val author: String = libraryInfo.author
    val summary: String = getString3(context, libraryInfo.summaryRes)
    /**
     * The https scheme is prepended to the stored host, so urlHost must not already include a
     * scheme.
     */
    val url: String = "https://" + libraryInfo.urlHost
    val uid: Int = libraryInfo.ordinal
    val licenseName: String = getString3(context, libraryInfo.license.nameRes)
    /**
     * Apache and MIT texts are formatted with the library's year and author, a custom license gets
     * a CustomLicenseContent object, and NoLicense gives null.
     */
    val licenseContent: CharSequence? = when(libraryInfo.license) {
        is ApacheLicense -> {context.getFormattedString(R.string.license_apache, libraryInfo.year, author)}
        is MitLicense -> {context.getFormattedString(R.string.license_mit, libraryInfo.year, author)}
        is CustomLicense -> CustomLicenseContent()
        is NoLicense -> null
    }

    /**
     * String.compareTo is case-sensitive and orders by UTF-16 code units, so "Zstd" sorts before
     * "zlib".
     */
    override fun compareTo(other: LibraryEntry): Int {
        return name.compareTo(other.name)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LibraryEntry) return false
        return name == other.name &&
            author == other.author &&
            summary == other.summary &&
            url == other.url &&
            uid == other.uid &&
            licenseName == other.licenseName &&
            licenseContent == other.licenseContent
    }

    /**
     * The hash uses the same fields as equals, so equal entries get equal hashes; a null
     * licenseContent adds 0.
     */
    override fun hashCode(): Int {
        var result = name.hashCode()
        result = 31 * result + author.hashCode()
        result = 31 * result + summary.hashCode()
        result = 31 * result + url.hashCode()
        result = 31 * result + uid
        result = 31 * result + licenseName.hashCode()
        result = 31 * result + (licenseContent?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "LibraryEntry(name=$name, author=$author, summary=$summary, url=$url, uid=$uid, " +
            "licenseName=$licenseName, licenseContent=$licenseContent)"
    }
}
