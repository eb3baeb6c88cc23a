package pl.bralavia.funnyweather

import android.app.AlertDialog
import android.preference.PreferenceManager
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import pl.bralavia.funnyweather.support.LApplication
import pl.bralavia.funnyweather.support.MainActivity
import java.io.File
import pl.bralavia.funnyweather.shared.R as SharedR

/** The UI messages' pacing: due days kept in procrastinator.json, the first due message shown, once spent not again, the next one at the next start. */
@RunWith(RobolectricTestRunner::class)
class PromptPacingTest {
    private val app get() = RuntimeEnvironment.getApplication() as LApplication

    private fun start(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { DeviceHost.run(4) }

    @Test
    fun messagesFollowTheirCountsOnce() {
        DeviceHost.start()
        DeviceHost.grantLocation()
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("legal_stuff_accepted", true).commit()
        start()
        // the paced prompts get their due days (days since the first run) in procrastinator.json
        val jobs = JSONObject(File(app.filesDir, "procrastinator.json").readText()).getJSONArray("jobs")
        val due = (0 until jobs.length()).associate { jobs.getJSONObject(it).let { j -> j.getString("key") to j.getInt("val") } }
        assertEquals(mapOf("drawer_discovery" to 1, "hourly_discovery" to 2, "cards_discovery" to 3, "rating_prompt" to 7), due)
        // the first due message: the legal disclosure; once dismissed it is spent
        val legal = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(MainHost.texts(legal.window!!.decorView).contains(app.getString(SharedR.string.legal_information_title)))
        legal.dismiss()
        DeviceHost.run(1)
        assertTrue(app.prefs.getBoolean("legal_disclosure_displayed", false))
        // a spent message does not come again: the next start shows the next due one (the changelog, new since the install)
        val second = start()
        assertTrue(DeviceHost.runUntil(20) { second.supportFragmentManager.findFragmentByTag("changelog_dialog") != null })
        DeviceHost.run(1)
        val title = app.getString(SharedR.string.legal_information_title)
        assertEquals(1, ShadowDialog.getShownDialogs().count { MainHost.texts(it.window!!.decorView).contains(title) })
    }
}
