/*
 * Runs the path of the About screen's suggestions entry end to end: a censored line is logged, the
 * entry is clicked and its dialog confirmed, and the test checks the mail intent wrapped in a
 * chooser. It then opens the zip attached to that intent from the files folder and checks that it
 * holds each diagnostic file, the log among them, still censored.
 */
package pl.bralavia.funnyweather

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import androidx.preference.Preference
import app.log.Logger2
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import pl.bralavia.funnyweather.llog.utils.LogCensorship
import pl.bralavia.funnyweather.support.AboutActivity
import pl.bralavia.funnyweather.support.LApplication
import java.io.File
import java.util.zip.ZipFile

/**
 * About's "suggestions": the e-mail chooser with the diagnostic zip and the body; on a developer's device (the one
 * the remote OUR_CRUUID names) the log file, censored of the API keys, goes along.
 */
@RunWith(RobolectricTestRunner::class)
class FeedbackTest {
    /**
     * Read anew on each access, so it always returns the application of the current test.
     */
    private val app get() = RuntimeEnvironment.getApplication() as LApplication

    /**
     * Stops the host after the test, whether or not its asserts passed.
     */
    @After
    fun stop() = MainHost.stop()

    @Test
    fun sendsTheDiagnosticZip() {
        MainHost.startWithWeather()
        app.prefsReady = true
        // The forbidden entry is lowercase and the logged text uppercase, so the checks below show
        // that censorship matches regardless of case.
        LogCensorship.forbidden.add("k3y-0f-the-api")
        Logger2.info("FeedbackTest", "asked with K3Y-0F-THE-API")
        val log = File(app.filesDir, "log.txt")
        // Polled because the log line may reach the file only after the call returns.
        assertTrue(DeviceHost.runUntil(10) { log.exists() && log.readText().contains("FeedbackTest: asked with <CENSORED>") })
        // No trace of the key in any case, not only the exact uppercase form.
        assertFalse(log.readText().contains("K3Y", ignoreCase = true))

        val about = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        val fragment = about.supportFragmentManager.findFragmentByTag("LPreferenceFragment") as AboutActivity.AboutPreferenceFragment
        fragment.preferenceScreen.findPreference<Preference>("suggestions")!!.performClick()
        // Lets the click show its dialog before the test reads the latest one.
        DeviceHost.run(1)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        var chooser: Intent? = null
        // The lambda stores each intent it takes, so the chooser is kept once the poll stops.
        assertTrue(DeviceHost.runUntil(20) { chooser = shadowOf(app).nextStartedActivity; chooser != null })
        assertEquals(Intent.ACTION_CHOOSER, chooser!!.action)
        val mail = chooser!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("message/rfc822", mail.type)
        val body = mail.getStringExtra(Intent.EXTRA_TEXT)!!
        // The body is passed as the assert's message, so a failure prints it.
        assertTrue(body, body.startsWith("Version: 15.15") && body.contains("UUID: " + app.prefs.getString("cruuid", null)))
        assertFalse(body.contains("zip file missing"))

        // The zip is looked up in the files folder by the last segment of the attached Uri.
        val zip = File(app.filesDir, mail.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!.lastPathSegment!!)
        assertTrue(zip.name, zip.name.matches(Regex("lfw-diag-.+\\.zip")))
        // Reads each entry fully into a map from name to text while the zip is open; use closes
        // the zip afterwards.
        val entries = ZipFile(zip).use { z -> z.entries().toList().associate { it.name to z.getInputStream(it).reader().readText() } }
        for (name in listOf("weather.json", "prefs.txt", "not_persistent_prefs.txt", "current-loc.txt", "custom_phrases.txt", "lastsync.txt", "LDUM.txt", "log.txt"))
            assertTrue("$name in ${entries.keys}", name in entries)
        assertTrue(entries["prefs.txt"]!!.contains("cruuid="))
        // Shows that the censored form, not the key, reaches the copy of the log inside the zip.
        assertTrue(entries["log.txt"]!!.contains("asked with <CENSORED>"))
    }
}
