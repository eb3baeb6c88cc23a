/*
 * Holds two Robolectric start-up tests. The first checks that the application is LApplication,
 * runs the androidx-startup InitializationProvider, commits the legal-accepted flag, and builds
 * MainActivity through its full setup. It then idles the main looper before checking the toolbar,
 * the two tabs and the action bar. The second test leaves the flag unset and only calls create().
 * It expects MainActivity to finish and IntroActivity to be the next started activity.
 */
package pl.bralavia.funnyweather

import android.os.Looper
import android.preference.PreferenceManager
import androidx.appcompat.widget.Toolbar
import androidx.startup.InitializationProvider
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import pl.bralavia.funnyweather.support.IntroActivity
import pl.bralavia.funnyweather.support.LApplication
import pl.bralavia.funnyweather.support.MainActivity
import java.time.Duration

/** The start job: the manifest's LApplication runs its init stages and MainActivity shows its first screen. */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun startsAndShowsTheMainScreen() {
        assertTrue(app is LApplication)
        // The authority string must match the one the provider is registered under, or the
        // initializers it runs are not set up.
        Robolectric.setupContentProvider(InitializationProvider::class.java, "pl.bralavia.funnyweather.androidx-startup")
        // a returning user: the intro's legal page was accepted
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("legal_stuff_accepted", true).commit()
        // use closes the controller when the block ends, even if an assertion fails.
        Robolectric.buildActivity(MainActivity::class.java).setup().use { controller ->
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
            val activity = controller.get()
            assertFalse(activity.isFinishing)
            assertNotNull(activity.findViewById<Toolbar>(R.id.toolbar))
            assertEquals(2, activity.findViewById<TabLayout>(R.id.tab_layout).tabCount)
            assertNotNull(activity.supportActionBar)
        }
    }

    @Test
    fun aFreshInstallOpensTheIntro() {
        // Only create() is called: the activity finishes during onCreate, so there is nothing to
        // start or resume. The legal flag is not set here, which makes this a fresh install.
        val controller = Robolectric.buildActivity(MainActivity::class.java).create()
        assertTrue(controller.get().isFinishing)
        assertEquals(IntroActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
        // Android destroys the finished activity, which never started
        controller.destroy()
    }
}
