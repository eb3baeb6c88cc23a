/*
 * Starts MainActivity with weather already synced and uses one activity for three toolbar actions
 * in turn. Hourly must open HourlyActivity. Speak must read aloud the temperature card's number.
 * The remove item stays hidden for the current location and appears only after a place is picked
 * through the drawer's "New location" item. Removing that place then brings back the current
 * location and clears its stored entry. The steps depend on their order, because removal needs the
 * place that the drawer step picked.
 */
package pl.bralavia.funnyweather

import android.app.Activity
import android.content.Intent
import android.preference.PreferenceManager
import android.speech.tts.TextToSpeech
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowTextToSpeech
import pl.bralavia.funnyweather.llocation.LLocation
import pl.bralavia.funnyweather.support.HourlyActivity
import pl.bralavia.funnyweather.support.PlacePickerActivity

/** The toolbar menu: hourly, read aloud, and removing a place added through the drawer's "New location". */
@RunWith(RobolectricTestRunner::class)
class MainMenuTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @After
    fun stop() = MainHost.stop()

    @Test
    fun hourlySpeakAndRemovePlace() {
        val activity = MainHost.startWithWeather()
        // the current location can't be removed: no remove item from the start
        val remove = activity.optionsMenu!!.findItem(R.id.menu_remove_custom_location)
        assertFalse(remove.isVisible)

        shadowOf(activity).clickMenuItem(R.id.menu_hourly)
        MainHost.opens(shadowOf(app).nextStartedActivity, HourlyActivity::class.java)

        // the cards are read once the speech engine is ready
        shadowOf(activity).clickMenuItem(R.id.speak)
        // onInit is called by hand with SUCCESS to stand for the engine becoming ready, and that
        // starts the reading set up by the speak click.
        val tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
        tts.onInitListener.onInit(TextToSpeech.SUCCESS)
        val temperature = MainHost.texts(activity.currentFragment!!.tempCard).first { it.endsWith("°C") }
        // Only the number before " °C" must appear in the spoken text: a card showing "12 °C"
        // needs just "12".
        assertTrue(tts.lastSpokenText, tts.lastSpokenText.contains(temperature.substringBefore(" °C")))

        // "New location" opens the place picker for the first free slot; the picked place is shown, then removed
        val drawer = activity.drawer.drawerHelper
        val items = drawer.drawerItems
        // The item is found by its shown label, not by a fixed index, and its own click listener
        // is then called with that position to stand for a tap.
        val pos = items.indexOfFirst { (it as? PrimaryDrawerItem)?.name?.getText(activity) == activity.getString(pl.bralavia.funnyweather.shared.R.string.new_location) }
        (items[pos] as PrimaryDrawerItem).onDrawerItemClickListener!!.onItemClick(null, pos, items[pos])
        val picker = shadowOf(app).nextStartedActivity
        assertEquals(PlacePickerActivity::class.java.name, picker.component?.className)
        // The default of -1 makes a missing slot extra fail the check, since no ordinal is
        // negative.
        assertEquals(Location2.LOCATION_1.ordinal, picker.getIntExtra("pl.bralavia.funnyweather.extra.forLocation", -1))
        // The place is stored in slot LOCATION_1 as the picker would store it, and then RESULT_OK
        // for that slot is delivered. The wait ends only when the activity has switched to the
        // slot and the synced city is "Oslo".
        PlacePickerActivity.saveLocation(Location2.LOCATION_1, LLocation(59.91, 10.75, System.currentTimeMillis(), "Oslo", "NO"))
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, Intent().putExtra("pl.bralavia.funnyweather.extra.forLocation", Location2.LOCATION_1.ordinal))
        assertTrue(DeviceHost.runUntil(60) { activity.currentLocation == Location2.LOCATION_1 && activity.weather.currentWeather?.city == "Oslo" })

        // This is the same MenuItem fetched at the start, now visible because a custom place is
        // selected.
        assertTrue(remove.isVisible)
        shadowOf(activity).clickMenuItem(R.id.menu_remove_custom_location)
        // The switch back to the current location is checked at once, while clearing
        // "city1_llocation" is waited for separately.
        assertEquals(Location2.CURRENT_LOCATION, activity.currentLocation)
        assertTrue(DeviceHost.runUntil(30) { PreferenceManager.getDefaultSharedPreferences(app).getString("city1_llocation", null) == null })
        assertNull(PreferenceManager.getDefaultSharedPreferences(app).getString("city1_llocation", null))
    }
}
