package app.io

import app.core.BackupFile
import java.io.FileOutputStream
import java.io.IOException

object TextFiles {

    /**
     * Appends [line] and a line break to [file]. A backup left by an unfinished atomic write holds
     * the last complete content, so it replaces the file first.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun append(line: String, file: BackupFile) {
        val primary = file.primary
        val backup = file.secondary
        if (backup.exists()) {
            primary.delete()
            backup.renameTo(primary)
        }
        primary.parentFile?.mkdirs()
        FileOutputStream(primary, true).use {
            it.write(line.toByteArray())
            it.write('\n'.code)
        }
    }
}
