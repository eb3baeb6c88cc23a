package util

import android.content.SharedPreferences
import java.io.File
import java.io.IOException

/** Writes diagnostic text files (for the feedback archive). */
object FileDumper {

    /** Replaces [file]'s content with [text] (UTF-8). */
    @JvmStatic
    @Throws(IOException::class)
    fun writeText(file: File, text: String) {
        file.writeText(text, Charsets.UTF_8)
    }

    /** One "key=value" line per entry of [prefs]; no entries give an empty file. */
    @JvmStatic
    @Throws(IOException::class)
    fun writePrefs(file: File, prefs: SharedPreferences) {
        writeText(file, prefs.all.entries.joinToString("\n") { "${it.key}=${it.value}" })
    }
}
