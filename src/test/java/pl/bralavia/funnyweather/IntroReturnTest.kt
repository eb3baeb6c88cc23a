package pl.bralavia.funnyweather

import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import pl.bralavia.funnyweather.support.IntroActivity
import pl.bralavia.funnyweather.support.MainActivity

/** A fresh install: MainActivity opens the intro; its pages, with the legal box ticked, end back in MainActivity. */
@RunWith(RobolectricTestRunner::class)
class IntroReturnTest {
    @Test
    fun theIntroEndsBackInTheMainScreen() {
        val app = RuntimeEnvironment.getApplication()
        DeviceHost.start()
        // the user allows location and notifications when the pages ask
        DeviceHost.grantLocation()
        shadowOf(app).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS)
        Robolectric.buildActivity(MainActivity::class.java).create().destroy()
        DeviceHost.groupNotificationChannels()
        val intro = Robolectric.buildActivity(IntroActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        DeviceHost.run(1)
        // each page takes the host's colours as its view is created: welcome and notifications in the text colour, legal and location in appBar
        val colors = intro.themeDelegate.colors
        for ((id, color) in listOf(R.id.title to colors.textColor, R.id.legal_title to colors.appBar,
                R.id.intro_location_title to colors.appBar, R.id.notifications_title to colors.textColor))
            assertEquals(color, intro.findViewById<TextView>(id).currentTextColor)
        for (page in 0 until 8) {
            if (intro.isFinishing) break
            intro.findViewById<CheckBox>(R.id.legal_checkbox)?.let { if (it.isShown && !it.isChecked) it.performClick() }
            intro.findViewById<View>(R.id.next).performClick()
            DeviceHost.run(1)
        }
        assertTrue(intro.isFinishing)
        val main = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, main.component?.className)
        assertFalse(Robolectric.buildActivity(MainActivity::class.java, main).setup().get().isFinishing)
    }
}
