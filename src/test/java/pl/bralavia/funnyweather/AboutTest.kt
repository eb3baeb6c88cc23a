/*
 * Drives the About screen's items in one Robolectric test, in a fixed order. It commits the
 * legal-accepted flag, builds AboutActivity, and takes its preference fragment by tag. Two lambdas
 * do the work: tap clicks a preference by key and lets DeviceHost run one step, and opened also
 * takes the next started intent, asserts it is a VIEW intent and returns its data string. Dialog
 * items are checked through ShadowDialog and through the RecyclerView that findList digs out of a
 * dialog window. Each next() call consumes one started intent, so every click that starts an
 * activity must be read back in the same order.
 */
package pl.bralavia.funnyweather

import android.content.Intent
import android.preference.PreferenceManager
import androidx.fragment.app.DialogFragment
import androidx.preference.Preference
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import pl.bralavia.funnyweather.support.AboutActivity
import pl.bralavia.funnyweather.support.LLibsActivity
import pl.bralavia.funnyweather.shared.R as SharedR

/** About's items as the screen wires them: links, curses count, changelog, licences, the jokes unlocked by seven taps. */
@RunWith(RobolectricTestRunner::class)
class AboutTest {
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Robolectric removes the intent it returns from its queue, so each call consumes one intent.
     * If nothing was started, the non-null return type makes the call fail at once rather than
     * later.
     */
    private fun next(): Intent = shadowOf(app).nextStartedActivity

    @Test
    fun eachItemRunsItsJob() {
        DeviceHost.start()
        // This uses commit, not apply, so the flag is written before the activity below is built
        // and reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("legal_stuff_accepted", true).commit()
        val activity = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        // A missing fragment, or one of another type, makes this cast throw before any item is
        // tapped.
        val fragment = activity.supportFragmentManager.findFragmentByTag("LPreferenceFragment") as AboutActivity.AboutPreferenceFragment
        // The !! throws when the key is not on the screen. The "jokes" key is absent until the
        // seven taps below.
        val tap = { key: String -> fragment.preferenceScreen.findPreference<Preference>(key)!!.performClick(); DeviceHost.run(1) }
        val opened = { key: String -> tap(key); next().let { assertEquals(Intent.ACTION_VIEW, it.action); it.dataString!! } }

        assertEquals("https://weather-app.example/faq/", opened("faq"))
        assertEquals("https://weather-app.example", opened("author"))
        assertTrue(opened("eula").startsWith("https://weather-app.example/eula"))
        assertEquals("https://weather-app.example/privacy?utm_source=lfw_app&utm_medium=about", opened("privacy"))
        assertTrue(opened("fb").startsWith("fb://page/"))
        assertTrue(opened("version").startsWith("https://play.google.com/store/apps/details?id="))
        assertEquals("https://www.met.no/en", opened("tertiary_weather_provider"))
        assertEquals("https://developer.accuweather.com", opened("secondary_weather_provider"))

        // curses: the counts of the app's texts
        tap("curses")
        // The dialog may appear only after later steps run, so the test waits up to runUntil's
        // bound of 10 instead of checking once.
        assertTrue(DeviceHost.runUntil(10) { ShadowDialog.getLatestDialog()?.isShowing == true })
        val counts = (ShadowDialog.getLatestDialog() as android.app.AlertDialog).let { shadowOf(it).message.toString() }
        // The pattern needs digits, a newline, then more digits further on; for example "12\n...
        // 34" matches. The message doubles as the assertion's failure text.
        assertTrue(counts, Regex("\\d+\\n.*\\d+").containsMatchIn(counts))
        ShadowDialog.getLatestDialog().dismiss()

        // changelog: the parsed entries
        tap("changelog")
        val changelog = activity.supportFragmentManager.findFragmentByTag("changelog_dialog") as DialogFragment
        val list = findList(changelog.dialog!!.window!!.decorView)
        // The adapter may still be unset, which counts as 0 here. At least two parsed entries are
        // needed to pass.
        assertTrue(DeviceHost.runUntil(10) { (list.adapter?.itemCount ?: 0) > 1 })
        changelog.dismiss()

        // licences: the libraries listed, a row opens its page
        tap("licenses")
        val libs = MainHost.opens(next(), LLibsActivity::class.java)
        val rows = findList(libs.window.decorView)
        assertTrue(rows.adapter!!.itemCount > 5)
        // A RecyclerView creates its child rows only during layout. Measuring with 0 (an
        // unspecified spec) and laying out at 1080x4000 makes getChildAt(0) return a row.
        rows.measure(0, 0); rows.layout(0, 0, 1080, 4000)
        rows.getChildAt(0).findViewById<android.view.View>(R.id.library_card).performClick()
        assertTrue(next().dataString!!.startsWith("https://"))

        // seven taps on "made in" enable the jokes: countdown toasts, then the jokes entry, which asks the joke teller
        assertNull(fragment.preferenceScreen.findPreference<Preference>("jokes"))
        // Here `it` runs from 0 to 6, so the check at it == 3 happens after the fourth tap, with
        // three taps left. The seventh tap's toast is checked below.
        repeat(7) {
            fragment.preferenceScreen.findPreference<Preference>("made_in")!!.performClick()
            if (it == 3) assertEquals("Three more taps…", ShadowToast.getTextOfLatestToast())
        }
        assertEquals(activity.getString(SharedR.string.jokes_enabled), ShadowToast.getTextOfLatestToast())
        assertNotNull(fragment.preferenceScreen.findPreference<Preference>("jokes"))
        // There is no runUntil here, so the jokes dialog must be showing after tap's single run
        // step.
        tap("jokes")
        assertTrue(ShadowDialog.getLatestDialog()?.isShowing == true)
    }

    /**
     * The search is depth-first in child order and stops at the first RecyclerView found, because
     * the sequence is lazy. A leaf that is not a ViewGroup throws, and runCatching turns that into
     * null. A group with no list below it makes first() throw NoSuchElementException, which
     * reaches the caller.
     */
    private fun findList(view: android.view.View): RecyclerView = when (view) {
        is RecyclerView -> view
        is android.view.ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { runCatching { findList(view.getChildAt(it)) }.getOrNull() }.first()
        else -> throw NoSuchElementException()
    }
}
