/*
 * Starts the main screen with weather, switches its pager to the second page and collects the
 * forecast list's clickable rows. Clicking each of the first two rows captures the started intent
 * and opens DayDetailsActivity with it. The test checks the subtitle, maximum temperature and wind
 * against the parcelled day and requires the two days' texts to differ. The second day's details
 * are then spoken, shared as a screenshot through a chooser, and reopened from a notification
 * intent that must show the same texts.
 */
package pl.bralavia.funnyweather

import android.content.Intent
import android.net.Uri
import android.speech.tts.TextToSpeech
import androidx.recyclerview.widget.RecyclerView
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowTextToSpeech
import app.timestamps.TimestampIntents
import pl.bralavia.funnyweather.lfweather.ImmutableLFWeatherDaily
import pl.bralavia.funnyweather.support.DayDetailsActivity

/** A week row opens its day's details (so does a notification's intent); the details are read aloud and shared as a screenshot. */
@RunWith(RobolectricTestRunner::class)
class DayDetailsTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @After
    fun stop() = MainHost.stop()

    /**
     * setup() takes the activity through create, start and resume; the one-second run lets posted
     * work fill the views before they are read.
     */
    private fun open(intent: Intent): DayDetailsActivity {
        val details = Robolectric.buildActivity(DayDetailsActivity::class.java, intent).setup().get()
        DeviceHost.run(1)
        return details
    }

    private fun DayDetailsActivity.shown() = MainHost.texts(findViewById(R.id.llContent))

    @Test
    fun weekRowOpensItsDayWhichIsReadAloudAndShared() {
        val main = MainHost.startWithWeather()
        main.viewPager.currentItem = 1
        DeviceHost.run(1)
        // Only the list's attached children are seen, so rows scrolled out of view are left out;
        // of those, only rows with a click listener count as day rows.
        val rows = main.findViewById<RecyclerView>(R.id.forecast_recycler_view).let { list -> (0 until list.childCount).map { list.getChildAt(it) }.filter { it.hasOnClickListeners() } }

        // two rows open two different days, each with its date, conditions, temperature and wind
        val days = rows.take(2).map { row ->
            row.performClick()
            val intent = shadowOf(app).nextStartedActivity
            val day = intent.getParcelableExtra<ImmutableLFWeatherDaily>("pl.bralavia.funnyweather.extra.LFWeatherData_parcel")!!
            val details = open(intent)
            assertEquals(day.city, details.toolbar.subtitle)
            val shown = details.shown()
            assertTrue(shown.toString(), shown.any { it.contains(day.tempMaxFormatted) } && shown.any { it.contains(day.windFormatted) })
            details to shown
        }
        assertNotEquals(days[0].second, days[1].second)
        val (details, shown) = days[1]

        // read aloud
        shadowOf(details).clickMenuItem(R.id.mi_speak)
        val tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
        // The engine's ready signal is given by hand with SUCCESS, which lets the activity go on
        // to speak.
        tts.onInitListener.onInit(TextToSpeech.SUCCESS)
        DeviceHost.run(1)
        assertTrue(tts.lastSpokenText, tts.lastSpokenText.isNotEmpty())

        // shared: a screenshot through the chooser, readable through the FileProvider
        shadowOf(details).clickMenuItem(R.id.action_share)
        var chooser: Intent? = null
        // The screenshot may take several looper turns, so the chooser intent is captured inside
        // the poll; each nextStartedActivity call removes the intent it returns.
        assertTrue(DeviceHost.runUntil(20) { chooser = shadowOf(app).nextStartedActivity; chooser != null })
        assertEquals(Intent.ACTION_CHOOSER, chooser!!.action)
        val send = chooser!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        val uri = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("pl.bralavia.funnyweather.fileprovider", uri.authority)
        // The shared file is found in filesDir by the URI's last segment; more than 1000 bytes
        // shows that image content was written, not just an empty file.
        assertTrue(File(app.filesDir, uri.lastPathSegment!!).length() > 1000)

        // a notification's intent for the same day shows the same details
        val day = details.intent.getParcelableExtra<ImmutableLFWeatherDaily>("pl.bralavia.funnyweather.extra.LFWeatherData_parcel")!!
        assertEquals(shown, open(TimestampIntents.createIntent(app, day, DayDetailsActivity.SOURCE_NOTIFICATION)).shown())
    }
}
