/*
 * Builds and sends a diagnostic feedback email. A background coroutine gathers cached weather
 * JSON, preference dumps, tag usage, the log and the Procrastinator file into a zip in the app
 * files directory, then builds an ACTION_SEND intent whose body describes the device, permissions
 * and premium status, with the zip attached through FileProvider. getPreparedFeedback starts this
 * work once and caches the Deferred, showFeedbackDialog waits for it with a time limit and falls
 * back to a body without the zip, and sendFeedback opens a chooser on the main thread. Each
 * collection step catches its own IOException, so a failing source is reported and skipped instead
 * of aborting the whole report.
 */
package pl.bralavia.funnyweather

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.content.FileProvider
import androidx.lifecycle.viewModelScope
import androidx.preference.PreferenceManager
import app.billing.Paid
import app.billing.ProStatusRewarded
import app.billing.PurchaseData
import app.lson.LsonUtils
import com.google.firebase.installations.FirebaseInstallations
import app.core.DialogQueue
import delegates.ValueHolder
import app.dialog.DialogBuilder
import logging.ErrorType
import app.background.FileNameFilter
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.CancellationException
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import app.log.Logger2 as LLog
import app.util2.AppUtils2
import app.util2.PerfTrace
import pl.bralavia.funnyweather.b.LException
import pl.bralavia.funnyweather.asyncinit.AsyncInitManager as AsyncInit
import pl.bralavia.funnyweather.support.LApplication
import pl.bralavia.funnyweather.shared.R
import app.consent.PromptTracker
import reporting.ErrorReporter
import config.ConfigSource as InitStage
import app.util4.AppUtils
import app.util4.ElapsedTimer
import util.FileDumper
import app.util4.StateHolder

class FeedbackSender : StateHolder(UiState(null, null)) {
    /**
     * Holds the single in-flight or finished preparation, so repeated calls to getPreparedFeedback
     * share one zip instead of building several.
     */
    internal var pendingSend: Deferred<Intent>? = null
    private val application: LApplication = LApplication.instance
    /**
     * Optional extra text; when non-null it is appended to the email body as a "payload:" line.
     */
    var payload: String? by ValueHolder<String?>(null)

    /**
     * Asynchronously prepares intent for sending error reports.
     * @return a deferred intent
     */
    fun getPreparedFeedback(): Deferred<Intent> {
        // The timer is created when the preparation is first started, so the 4096 ms budget in
        // prepareFeedback counts from this call, not from when the coroutine is first scheduled.
        var deferred = pendingSend
        if (deferred == null) {
            val timer = ElapsedTimer()
            deferred = viewModelScope.async(Dispatchers.Default) { prepareFeedback(this, timer) }
            pendingSend = deferred
        }
        return deferred
    }

    /**
     * Runs on Dispatchers.Default inside the async block. The installation jobs are launched in
     * that same scope, so the Deferred does not complete until they finish or are cancelled.
     */
    internal suspend fun prepareFeedback(scope: CoroutineScope, timer: ElapsedTimer): Intent {
        val tickets = PerfTrace("FeedbackSender", "prepareFeedbackImpl")
        val inst = FirebaseInstallations.getInstance()
        // A failed installation task (offline, no Firebase project) must not cancel the whole
        // feedback, whose scope these jobs share.
        val installIdJob = scope.launch { runCatching { inst.id.await() } }
        val tokenJob = scope.launch { runCatching { inst.getToken(false).await() } }
        // The Procrastinator (PromptTracker) must be initialized before its file is added below.
        PromptTracker.cache.initProcrastinator(application, null)
        val cachedir = application.filesDir
        if (cachedir.isDirectory) {
            // Deletes archives left by earlier runs, so the files directory keeps only the zip
            // being built now.
            val cached = cachedir.listFiles(FileNameFilter.CACHED_ARCHIVES_ONLY)
            if (cached != null) {
                for (f in listOf(*cached)) {
                    f.delete()
                }
            }
        }
        val nowDate = AppUtils.formatDateTimeWithZone(System.currentTimeMillis(), null)
        // The formatted current time in the name keeps each run's archive name distinct.
        val diagFile = File(cachedir, "lfw-diag-$nowDate.zip")
        // Becomes true as soon as any single source is collected. A zip failure later forces it
        // back to false, and that one flag decides both whether the zip is attached and whether
        // the body notes it as missing.
        var success = false
        // Only files are gathered here; none are read until zipFiles runs after the installation
        // wait.
        val files = ArrayList<File>(10)
        try {
            // The weather file list is built while holding LocaleHelper.lock, the lock of the
            // weather files; the files are read later, when zipped.
            synchronized(LocaleHelper.lock) {
                addDiagFile(File(cachedir, "weather.json"), files)
                addDiagFile(File(cachedir, "weather1.json"), files)
                addDiagFile(File(cachedir, "weather2.json"), files)
                addDiagFile(File(cachedir, "weather3.json"), files)
                addDiagFile(File(cachedir, "weather4.json"), files)
                addDiagFile(File(cachedir, "weather5.json"), files)
                addDiagFile(File(cachedir, "weather6.json"), files)
                addDiagFile(File(cachedir, "weather7.json"), files)
                val jsons = cachedir.listFiles(FileNameFilter.JSONS)
                if (jsons != null) {
                    for (f in jsons) {
                        addDiagFile(f, files)
                    }
                }
            }
            // Only marks success. Any file names listed under the lock still stay in the list if a
            // later file throws.
            success = true
        } catch (e2: IOException) {
            ErrorReporter.report(ErrorType.FILE_IO_EXCEPTION, "FeedbackSender", "Weather data", e2)
        }
        try {
            val prefsFile = File(cachedir, "prefs.txt")
            // The default preferences are written as text via dumpPrefs, while the named
            // preference files below go through FileDumper.writePrefs.
            FileDumper.writeText(prefsFile, dumpPrefs(application))
            files.add(prefsFile)
            success = true
        } catch (e2: IOException) {
            ErrorReporter.report(ErrorType.FILE_IO_EXCEPTION, "FeedbackSender", "Shared preferences", e2)
        }
        try {
            val npPrefsFile = File(cachedir, "not_persistent_prefs.txt")
            FileDumper.writePrefs(
                npPrefsFile,
                application.getSharedPreferences("nopersist", Context.MODE_PRIVATE)
            )
            files.add(npPrefsFile)
            success = true
        } catch (e2: IOException) {
            ErrorReporter.report(ErrorType.FILE_IO_EXCEPTION, "FeedbackSender", "Not-persistent prefs", e2)
        }
        try {
            val locFile = File(cachedir, "current-loc.txt")
            FileDumper.writePrefs(locFile, application.getSharedPreferences("current_loc", Context.MODE_PRIVATE))
            files.add(locFile)
            success = true
        } catch (e2: IOException) {
            ErrorReporter.report(ErrorType.FILE_IO_EXCEPTION, "FeedbackSender", "Current loc", e2)
        }
        try {
            val phrasesFile = File(cachedir, "custom_phrases.txt")
            FileDumper.writePrefs(phrasesFile, application.getSharedPreferences("custom_texts_pref", Context.MODE_PRIVATE))
            files.add(phrasesFile)
            success = true
        } catch (e2: IOException) {
            ErrorReporter.report(ErrorType.FILE_IO_EXCEPTION, "FeedbackSender", "Custom phrases", e2)
        }
        try {
            val lastSyncFile = File(cachedir, "lastsync.txt")
            FileDumper.writePrefs(
                lastSyncFile,
                application.getSharedPreferences("lastsync", Context.MODE_PRIVATE)
            )
            files.add(lastSyncFile)
            success = true
        } catch (e2: IOException) {
            ErrorReporter.report(ErrorType.FILE_IO_EXCEPTION, "FeedbackSender", "Last sync", e2)
        }
        try {
            val dumFile = File(cachedir, "LDUM.txt")
            FileDumper.writeText(dumFile, TagUsageStore.dumpUsage())
            files.add(dumFile)
            success = true
        } catch (e2: IOException) {
            ErrorReporter.report(ErrorType.FILE_IO_EXCEPTION, "FeedbackSender", "DUM", e2)
        }
        try {
            // The file is added only if withProcrastinatorFile passes one to the callback; it
            // depends on the initProcrastinator call made near the start.
            PromptTracker.cache.withProcrastinatorFile { file -> files.add(file) }
            success = true
        } catch (e2: IOException) {
            ErrorReporter.report(ErrorType.FILE_IO_EXCEPTION, "FeedbackSender", "Procrastinator", e2)
        }
        // The installation jobs only get what is left of the 4096 ms budget
        if (withTimeoutOrNull(4096L - timer.elapsedMillis()) {
                installIdJob.join()
                tokenJob.join()
            } == null
        ) {
            // Cancelling the jobs lets the shared async scope finish instead of waiting on a
            // Firebase call that has not answered.
            installIdJob.cancel()
            tokenJob.cancel()
        }
        try {
            val logFile = File(application.filesDir, "log.txt")
            if (logFile.exists()) {
                files.add(logFile)
            }
            success = true
        } catch (e2: IOException) {
            ErrorReporter.report(ErrorType.FILE_IO_EXCEPTION, "FeedbackSender", "LLog", e2)
        }
        try {
            // An empty list still produces a valid zip with no entries. Any IOException here,
            // including a ZipException from two files with the same name, drops the attachment.
            zipFiles(diagFile, files)
        } catch (e2: IOException) {
            ErrorReporter.report(
                ErrorType.FILE_IO_EXCEPTION,
                "FeedbackSender",
                "prepareFeedbackImpl: cannot send attachments",
                e2
            )
            success = false
        }
        // buildEmailBody is told the zip is missing exactly when no attachment will be added.
        val emailIntent = buildEmailBody(!success)
        if (success) {
            // The authority "<packageName>.fileprovider" must match a FileProvider declared in the
            // manifest, or getUriForFile throws IllegalArgumentException.
            emailIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(application, "${application.packageName}.fileprovider", diagFile))
        }
        tickets.stop()
        return emailIntent
    }

    /**
     * Awaits the LBLLNG_CACHED stage before reading proStatus and the MISC stage before reading
     * installInfo, so neither value is read before its init stage has run.
     */
    suspend fun buildEmailBody(zipMissing: Boolean): Intent {
        val subject = getString3(application, R.string.dev_email_subject)
        AsyncInit.await(InitStage.LBLLNG_CACHED)
        val proStatus = application.proStatus
        // Any non-null pro status, paid or rewarded, marks the subject "[PREMIUM]".
        val emailIntent = createEmailIntent(if (proStatus != null) "[PREMIUM] $subject" else subject)
        val prefs = PreferenceManager.getDefaultSharedPreferences(application)
        AsyncInit.await(InitStage.MISC)
        val environment = application.installInfo
        val builder = StringBuilder(128)
        builder.append("Version: 15.15 (20240829 16:32)-release [200151599]\nAPI level: ")
        builder.append(Build.VERSION.SDK_INT)
        builder.append('\n')
        builder.append(environment?.toString() ?: "?")
        builder.append("\nDevice: ")
        builder.append(Build.MANUFACTURER)
        builder.append(' ')
        builder.append(Build.MODEL)
        builder.append(" (")
        builder.append(Build.DEVICE)
        builder.append(")\nApp Standby bucket: ")
        builder.append(LocaleHelper.getStandbyBucketName(application))
        builder.append("\nGranted location permissions: ")
        builder.append(AppUtils2.getLocationStatus(application, null))
        if (!AppUtils2.hasNotificationPermission(application)) {
            builder.append("\nNotification permission denied")
        }
        builder.append("\nUUID: ")
        builder.append(prefs.getString("cruuid", null))
        if (proStatus is Paid) {
            builder.append("\nOrder ID: ")
            var orderId: String? = null
            val purchaseData = prefs.getString("purchase_data", null)
            if (purchaseData != null) {
                try {
                    // "purchase_data" holds the verified purchase as LSON (see savePurchases).
                    val purchase: PurchaseData? = LsonUtils.deserialize(purchaseData, PurchaseData::class.java)
                    // A missing order ID becomes "" and is shown below as "<N/A>". A parse failure
                    // or null purchase is reported as BROKEN_DATA and leaves orderId null.
                    orderId = (purchase ?: throw LException("Raw PU is null.")).orderId ?: ""
                } catch (e: Exception) {
                    ErrorReporter.report(ErrorType.BROKEN_DATA, "PU", "getOrderId: ", e)
                }
            }
            builder.append(if (orderId != null && orderId.isEmpty()) "<N/A>" else orderId)
        } else if (proStatus is ProStatusRewarded) {
            builder.append("\nPremium rewarded")
        }
        if (payload != null) {
            builder.append("\npayload: ")
            builder.append(payload)
        }
        if (zipMissing) {
            builder.append("\nDiagnostic zip file missing!")
        }
        // The closing resource text and three blank lines follow the diagnostic block, leaving
        // room for the user's message.
        val text = builder.append('\n')
            .append(getString3(application, R.string.diagnostic_info_end))
            .append("\n\n\n")
            .toString()
        emailIntent.putExtra(Intent.EXTRA_TEXT, text)
        return emailIntent
    }

    suspend fun showFeedbackDialog() {
        val deferred = getPreparedFeedback()
        try {
            // Waits up to 8192 ms, twice the installation budget, for the prepared intent.
            val intent = withTimeout(8192L) { deferred.await() }
            sendFeedback(intent)
        } catch (e: TimeoutCancellationException) {
            ErrorReporter.report(
                ErrorType.FAIL,
                "FeedbackSender",
                "showDialog: timed out, falling back to basic diag info"
            )
            // The cancel cause wraps the timeout so the cancelled preparation records why it
            // stopped.
            val cancellation = CancellationException()
            cancellation.initCause(e)
            deferred.cancel(cancellation)
            // The fallback body says the zip is missing and carries no attachment.
            sendFeedback(buildEmailBody(true))
        }
    }

    suspend fun sendFeedback(intent: Intent) {
        Analytics.logger.logScreen("send_feedback", "pseudo_screen")
        // Starting an activity from the application context needs FLAG_ACTIVITY_NEW_TASK, and the
        // call is made on the main dispatcher.
        withContext(Dispatchers.Main) {
            application.startActivity(
                Intent.createChooser(intent, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        }
    }

    fun askToSendFeedback(activity: Activity, onDialogLazy: DialogQueue?) {
        val d = DialogBuilder(activity)
        d.title(R.string.contact_option_confirmation)
        d.message(R.string.send_bug_report_q)
        d.positiveTextRes(R.string.ok)
        d.negativeTextRes(R.string.funny_nope2)
        // Both buttons use one listener class, told apart by the code 0 for positive and 1 for
        // negative.
        d.positiveCallback = ActionClickListener(this, 0)
        d.negativeCallback = ActionClickListener(this, 1)
        d.show()
        // The dialog is handed to the caller's dialog queue only when one is given.
        if (onDialogLazy != null) {
            onDialogLazy.primary = d.dialog
        }
    }

    companion object {
        val mutex = Mutex()

        private fun addDiagFile(file: File, files: ArrayList<File>) {
            if (file.exists()) {
                files.add(file)
            }
        }

        /**
         * Writes one "key=value" line per default preference, so empty preferences give an empty
         * string.
         */
        private fun dumpPrefs(context: Context): String =
            PreferenceManager.getDefaultSharedPreferences(context).all.entries
                .joinToString("\n") { "${it.key}=${it.value}" }

        /**
         * Each entry is named by the file name alone, without its directory. Names must be unique,
         * since putNextEntry rejects a repeated entry name with ZipException.
         */
        private fun zipFiles(zipFile: File, files: List<File>) {
            ZipOutputStream(FileOutputStream(zipFile)).use { zip ->
                for (file in files) {
                    zip.putNextEntry(ZipEntry(file.name))
                    file.inputStream().use { it.copyTo(zip) }
                    zip.closeEntry()
                }
            }
        }

        /**
         * The "message/rfc822" type asks the chooser for apps that handle email-style messages.
         */
        fun createEmailIntent(subject: String): Intent =
            Intent(Intent.ACTION_SEND)
                .setType("message/rfc822")
                .putExtra(Intent.EXTRA_SUBJECT, subject)
    }
}
