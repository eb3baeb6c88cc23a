package pl.bralavia.funnyweather

import android.preference.PreferenceManager
import android.widget.Button
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import pl.bralavia.funnyweather.llocation.LLocation
import pl.bralavia.funnyweather.support.MainActivity
import pl.bralavia.funnyweather.support.PlacePickerActivity
import pl.bralavia.funnyweather.support.PlaceQueryListener
import pl.bralavia.funnyweather.shared.R as SharedR

/**
 * The drawer's "New location": the place picker searches places by name, saves the picked one in a free slot, and the
 * main screen shows it; the saved cities are switched in the drawer and removed from the menu.
 */
@RunWith(RobolectricTestRunner::class)
class PlacePickerTest {
    private val prefs get() = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())

    @After
    fun stop() = MainHost.stop()

    private fun MainActivity.drawerNames() = drawer.drawerHelper.drawerItems.mapNotNull { (it as? PrimaryDrawerItem)?.name?.getText(this) }

    private fun MainActivity.tap(title: String?) {
        val items = drawer.drawerHelper.drawerItems
        val pos = items.indexOfFirst { (it as? PrimaryDrawerItem)?.name?.getText(this) == title }
        (items[pos] as PrimaryDrawerItem).onDrawerItemClickListener!!.onItemClick(null, pos, items[pos])
    }

    private fun MainActivity.openPicker(): PlacePickerActivity {
        tap(getString(SharedR.string.new_location))
        val picker = Robolectric.buildActivity(PlacePickerActivity::class.java, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity).setup().get()
        DeviceHost.run(1)
        return picker
    }

    /** Searches [query] in a newly opened picker, picks the place found and hands the result back; returns the stored place. */
    private fun MainActivity.addPlace(query: String, slot: Location2): LLocation {
        val picker = openPicker()
        picker.searchView!!.setQuery(query, true)
        assertTrue(DeviceHost.runUntil(60) { picker.selectedPlace?.name == query })
        val found = picker.selectedPlace!!.latLng!!
        picker.findViewById<Button>(R.id.pickButton).performClick()
        assertTrue(DeviceHost.runUntil(60) { picker.isFinishing })
        shadowOf(this).receiveResult(picker.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        val stored = LLocation.deserialize(prefs.getString(slot.prefKey, null)!!)!!
        assertEquals(found.latitude, stored.latitude, 1e-6)
        assertEquals(found.longitude, stored.longitude, 1e-6)
        assertTrue(DeviceHost.runUntil(60) { currentLocation == slot && weather.currentWeather?.city == stored.name })
        assertTrue(drawerNames().toString(), stored.name in drawerNames())
        return stored
    }

    @Test
    fun searchesPicksAndShowsPlaces() {
        val activity = MainHost.startWithWeather()

        // an empty query clears the suggestions, a blank one finds no place
        val picker = activity.openPicker()
        ShadowToast.reset()
        PlaceQueryListener(picker).onQueryTextSubmit("")
        DeviceHost.run(1)
        assertNull(ShadowToast.getLatestToast())
        PlaceQueryListener(picker).onQueryTextSubmit("  ")
        assertTrue(DeviceHost.runUntil(20) { ShadowToast.getTextOfLatestToast() == picker.getString(SharedR.string.unknown_location) })
        picker.finish()

        // two places searched by name go to the first free slots, and each is shown
        val first = activity.addPlace("Bergen", Location2.LOCATION_1)
        val second = activity.addPlace("Lima", Location2.LOCATION_2)
        assertNotEquals(first.latitude, second.latitude)
        assertNotEquals(first.name, second.name)

        // saved cities: the drawer switches to the first one's stored weather; removing it moves the second into its slot
        activity.tap(first.name)
        assertTrue(DeviceHost.runUntil(30) { activity.currentLocation == Location2.LOCATION_1 && activity.weather.currentWeather?.city == first.name })
        val files = RuntimeEnvironment.getApplication().filesDir
        assertTrue(File(files, Location2.LOCATION_2.fileName).exists())
        shadowOf(activity).clickMenuItem(R.id.menu_remove_custom_location)
        assertTrue(DeviceHost.runUntil(30) { prefs.getString(Location2.LOCATION_2.prefKey, null) == null })
        assertEquals(second.name, LLocation.deserialize(prefs.getString(Location2.LOCATION_1.prefKey, null)!!)!!.name)
        assertTrue(DeviceHost.runUntil(10) { File(files, Location2.LOCATION_1.fileName).exists() && !File(files, Location2.LOCATION_2.fileName).exists() })
        assertTrue(DeviceHost.runUntil(10) { first.name !in activity.drawerNames() && second.name in activity.drawerNames() })
    }
}
