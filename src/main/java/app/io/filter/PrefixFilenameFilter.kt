/*
 * Accepts file names that start with prefix; the directory argument is ignored.
 */
package app.io.filter

import java.io.File
import java.io.FilenameFilter

class PrefixFilenameFilter(
    val prefix: String,
    val mode: Int
) : FilenameFilter {
    override fun accept(file: File, name: String): Boolean = when(mode) {
        0 -> name.startsWith(prefix)
        // ignoreCase is false here, so this branch also matches case-sensitively.
        1 -> name.startsWith(prefix, false)
        else -> name.startsWith(prefix)
    }
}
