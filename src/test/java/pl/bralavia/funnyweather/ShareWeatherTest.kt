/*
 * Opens the share screen from the main screen's share menu item, edits its checkboxes and title,
 * then presses share and inspects the chooser that follows. The composed card,
 * shareableFunnyWeather, reflects each edit at once, but the chooser appears only after DeviceHost
 * steps, so it is polled. The wrapped ACTION_SEND intent carries the share text and a stream URI;
 * that URI's last path segment names the image file in the app's files directory.
 */
package pl.bralavia.funnyweather

import android.content.Intent
import android.net.Uri
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import pl.bralavia.funnyweather.support.ShareWeatherActivity
import pl.bralavia.funnyweather.shared.R as SharedR

/** The current weather shared as an image: the card is composed from the chosen parts and goes out through the chooser with its text. */
@RunWith(RobolectricTestRunner::class)
class ShareWeatherTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @After
    fun stop() = MainHost.stop()

    @Test
    fun composesTheCardAndSharesIt() {
        val main = MainHost.startWithWeather()
        assertTrue(main.onOptionsItemSelected(main.getMenuItem(R.id.menu_share)))
        // MainHost.opens checks that the started intent targets ShareWeatherActivity and returns
        // that activity.
        val share = MainHost.opens(shadowOf(app).nextStartedActivity, ShareWeatherActivity::class.java) as ShareWeatherActivity
        val weather = main.weather.currentWeather!!

        // the card holds the checked parts and the typed title
        assertEquals(weather.tempFormatted, share.shareableFunnyWeather.line2)
        share.findViewById<CheckBox>(SharedR.id.check_box_current_wind).isChecked = false
        share.findViewById<EditText>(SharedR.id.edittext).setText("Hello")
        assertNull(share.shareableFunnyWeather.line4)
        assertEquals("Hello", share.shareableFunnyWeather.title)

        share.findViewById<Button>(SharedR.id.share_button).performClick()
        var chooser: Intent? = null
        // nextStartedActivity removes what it returns, so the lambda keeps the first non-null
        // intent while polling up to 20 steps.
        assertTrue(DeviceHost.runUntil(20) { chooser = shadowOf(app).nextStartedActivity; chooser != null })
        val send = chooser!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.contains(ShareWeatherActivity.SHARE_URL))
        val uri = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        // A file over 1000 bytes shows an image was actually written.
        assertTrue(File(app.filesDir, uri.lastPathSegment!!).length() > 1000)
    }
}
