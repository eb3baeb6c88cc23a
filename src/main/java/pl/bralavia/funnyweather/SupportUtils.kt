/*
 * Gathers support material: merges stored and declared preference values into one set, builds and
 * launches a feedback email intent with a toast for either outcome, copies a file to a ".json"
 * sibling, and zips a list of files before deleting them. The methods share no state. addJsonCopy
 * appends to the same kind of list that zipFiles archives.
 */
package pl.bralavia.funnyweather

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import app.prefs.BooleanPreference
import app.prefs.IntPreference
import app.prefs.StringPreference
import app.util4.AppUtils2
import app.util2.ToastLength
import app.util4.PrefEntry
import reporting.ErrorReporter
import logging.LogLevel
import pl.bralavia.funnyweather.shared.R
import pl.bralavia.funnyweather.support.LApplication
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

object SupportUtils {

    internal fun collectPreferences(application: LApplication): HashSet<PrefEntry> {
        val prefs = application.prefs
        val set = hashSetOf<PrefEntry>()
        // Stored entries go in first; a later PrefEntry equal to one already in the HashSet is not
        // added again.
        prefs.all.forEach { set.add(PrefEntry(it.key, it.value)) }
        BooleanPreference.all.forEach { set.add(PrefEntry(it.key, it.getValue(prefs))) }
        IntPreference.all.forEach { set.add(PrefEntry(it.key, it.getValue(prefs))) }
        // An unset string key is recorded with its declared defaultValue.
        StringPreference.all.forEach { set.add(PrefEntry(it.key, prefs.getString(it.key, it.defaultValue))) }
        return set
    }

    fun createFeedbackIntent(subject: String): Intent {
        return Intent(Intent.ACTION_SEND)
            .setType("message/rfc822")
            .putExtra(Intent.EXTRA_EMAIL, arrayOf("support@feedback.example"))
            .putExtra(Intent.EXTRA_SUBJECT, subject)
    }

    fun sendFeedbackEmail(intent: Intent, context: Context, logTag: String) {
        try {
            context.startActivity(intent)
            // The toast only appears after startActivity returned without throwing.
            ToastLength.showToastFromResource(context, R.string.use_email_client_for_feedback, ToastLength.LENGTH_LONG)
        } catch (activityNotFound: ActivityNotFoundException) {
            // A missing mail handler is logged and reported by toast instead of propagating to the
            // caller.
            ErrorReporter.log(LogLevel.FAIL, "FeedbackSender", "$logTag: mail client not found", activityNotFound)
            ToastLength.showToastFromResource(context, R.string.no_email_client, ToastLength.LENGTH_LONG)
        }
    }

    fun addJsonCopy(file: File, extraFiles: ArrayList<File>) {
        if (file.exists()) {
            // For example, "settings.xml" is copied to "settings.xml.json" in the same directory.
            val tmpFile = File(file.absolutePath + ".json")
            AppUtils2.copyFile(file, tmpFile)
            val lastModified = file.lastModified()
            // lastModified returns 0 when the time is unknown, so the copy keeps its own timestamp
            // in that case.
            if (lastModified > 0) {
                tmpFile.setLastModified(lastModified)
            }
            extraFiles.add(tmpFile)
        }
    }

    // Source files are deleted only after the archive has been written successfully.
    @Throws(IOException::class)
    fun zipFiles(zipFile: File, sourceFiles: ArrayList<File>) {
        ZipOutputStream(BufferedOutputStream(FileOutputStream(zipFile))).use { z ->
            val data = ByteArray(64)
            for (sourceFile in sourceFiles) {
                // Missing sources get no entry and do not stop the archive.
                if (!sourceFile.exists()) {
                    continue
                }

                FileInputStream(sourceFile).use { f ->
                    BufferedInputStream(f, 64).use { i ->
                        val entry = ZipEntry(sourceFile.name)
                        z.putNextEntry(entry)
                        while (true) {
                            val count = i.read(data, 0, 64)
                            if (count == -1) {
                                break
                            }

                            z.write(data, 0, count)
                        }
                    }
                }
            }
        }
        sourceFiles.forEach { it.delete() }
    }
}
