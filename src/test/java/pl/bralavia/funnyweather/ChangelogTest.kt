/*
 * Seeds the default preferences with an older stored version code and a seen legal notice, starts
 * the main screen with weather, and waits for a dialog fragment tagged changelog_dialog. The test
 * then checks that the dialog is showing. It digs the RecyclerView out of the dialog window's view
 * tree and waits until that list holds more than one item. Last, it checks that the stored version
 * code has been overwritten with AppVersion.BUILD_CODE.
 */
package pl.bralavia.funnyweather

import android.preference.PreferenceManager
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** MainActivity's start message after a version change: the changelog, with its parsed entries, shown once. */
@RunWith(RobolectricTestRunner::class)
class ChangelogTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @After
    fun stop() = MainHost.stop()

    /**
     * Depth-first search that returns the view itself if it is a RecyclerView, otherwise the first
     * match among its children in child order; a leaf that is not a list yields null.
     */
    private fun findList(view: View): RecyclerView? = view as? RecyclerView
        ?: (view as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { findList(g.getChildAt(it)) } }

    @Test
    fun showsTheChangelogAfterAnUpdate() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("last_version_code", 200100000)
            .putBoolean("legal_disclosure_displayed", true).commit()
        val activity = MainHost.startWithWeather()

        assertTrue(DeviceHost.runUntil(10) { activity.supportFragmentManager.findFragmentByTag("changelog_dialog") != null })
        val changelog = activity.supportFragmentManager.findFragmentByTag("changelog_dialog") as DialogFragment
        assertTrue(changelog.dialog!!.isShowing)
        val list = findList(changelog.dialog!!.window!!.decorView)!!
        // Polled rather than read once, because the entries may arrive after the dialog is already
        // showing; an adapter that is still missing counts as zero items.
        assertTrue(DeviceHost.runUntil(10) { (list.adapter?.itemCount ?: 0) > 1 })
        assertEquals(AppVersion.BUILD_CODE, PreferenceManager.getDefaultSharedPreferences(app).getInt("last_version_code", 0))
    }
}
