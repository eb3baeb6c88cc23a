/*
 * Opens output streams on a file while a ".bak" copy is kept beside it. Before appending, an
 * existing backup is copied back over the primary; before rewriting, an existing backup is kept as
 * the last copy, or else the primary is renamed into it. Both methods retry once after creating
 * missing parent directories.
 */
package app.core

import app.util4.AppUtils2
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

/**
 * A file with a backup copy beside it ([secondary], the path with ".bak" appended), so a write that
 * fails half way can be rolled back.
 */
class BackupFile(file: File) {
    @JvmField
    val primary: File = file
    @JvmField
    val secondary: File = File(file.path + ".bak")

    @Throws(IOException::class)
    fun openForAppend(): FileOutputStream {
        val file = primary
        if (file.exists()) {
            val backup = secondary
            // An existing backup is taken as the last good content, so the primary is replaced by
            // it before more is appended.
            if (backup.exists()) {
                file.delete()
                AppUtils2.copyFile(backup, file)
            } else {
                // With no backup yet, one is copied from the current primary; a failed copy is
                // ignored and the append still goes ahead.
                try {
                    AppUtils2.copyFile(file, backup)
                } catch (unused: IOException) {
                }
            }
        }
        try {
            return FileOutputStream(file, true)
        } catch (e: FileNotFoundException) {
            // A FileNotFoundException is treated as a missing parent directory; mkdirs() returns
            // false also when the directory already exists, which ends in "Couldn't create
            // directory".
            val parentFile = file.parentFile
            if (parentFile == null) {
                throw IOException("No parent for file: $file")
            } else if (parentFile.mkdirs()) {
                try {
                    return FileOutputStream(file, true)
                } catch (unused2: FileNotFoundException) {
                    throw IOException("Couldn't create $file")
                }
            } else {
                throw IOException("Couldn't create directory $file")
            }
        }
    }

    @Throws(IOException::class)
    fun openForWrite(): FileOutputStream {
        val file = primary
        if (file.exists()) {
            val backup = secondary
            // With a backup present the primary is dropped and the backup kept; otherwise the
            // primary itself becomes the backup by rename.
            if (backup.exists()) {
                file.delete()
            } else if (!file.renameTo(backup)) {
                IOException("Couldn't rename file $file to backup file $backup")
            }
        }
        try {
            return FileOutputStream(file)
        } catch (e: FileNotFoundException) {
            val parentFile = file.parentFile
            if (parentFile == null) {
                throw IOException("No parent for file: $file")
            } else if (parentFile.mkdirs()) {
                try {
                    return FileOutputStream(file)
                } catch (unused2: FileNotFoundException) {
                    throw IOException("Couldn't create $file")
                }
            } else {
                throw IOException("Couldn't create directory $file")
            }
        }
    }
}
