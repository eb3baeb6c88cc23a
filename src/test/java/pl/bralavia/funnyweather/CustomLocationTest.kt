/*
 * Starts a returning user's main screen, waits for its permission request and denies every
 * requested permission. The test follows the next started intent into PlacePickerActivity,
 * searches "Oslo", picks the result and hands the picker's result back to the main activity. It
 * then checks that auto-location is off, that a custom LLocation is stored, and that the main
 * screen shows weather for that location's name.
 */
package pl.bralavia.funnyweather

import android.content.pm.PackageManager
import android.preference.PreferenceManager
import android.widget.Button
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
import pl.bralavia.funnyweather.llocation.LLocation
import pl.bralavia.funnyweather.support.PlacePickerActivity

/** The location permission refused at the start: the app sends the user to the place picker, and the place chosen there becomes the custom location that is synced and shown. */
@RunWith(RobolectricTestRunner::class)
class CustomLocationTest {
    @After
    fun stop() = MainHost.stop()

    @Test
    fun refusedPermissionLeadsToAChosenCustomLocation() {
        val app = RuntimeEnvironment.getApplication()
        val prefs = PreferenceManager.getDefaultSharedPreferences(app)
        val activity = MainHost.startReturningUser()
        // Polls every 50 ms of looper time for up to 60 s; a false return means no permission
        // request was made in that time.
        assertTrue(DeviceHost.runUntil(60) { shadowOf(activity).lastRequestedPermission != null })
        val request = shadowOf(activity).lastRequestedPermission
        // One denial per requested permission, so the result arrays match in length.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        DeviceHost.run(1)

        // the picker opens for the current-location slot; the place searched there is picked
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(Location2.CURRENT_LOCATION.ordinal, intent.getIntExtra("pl.bralavia.funnyweather.extra.forLocation", -1))
        val picker = Robolectric.buildActivity(PlacePickerActivity::class.java, intent).setup().get()
        DeviceHost.run(1)
        picker.searchView!!.setQuery("Oslo", true)
        assertTrue(DeviceHost.runUntil(60) { picker.selectedPlace?.name == "Oslo" })
        picker.findViewById<Button>(R.id.pickButton).performClick()
        assertTrue(DeviceHost.runUntil(60) { picker.isFinishing })
        // Robolectric does not carry one activity's result to another, so the picker's result code
        // and intent are handed to the main activity by hand.
        shadowOf(activity).receiveResult(intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)

        assertFalse(prefs.getBoolean("auto_locate_switch", true))
        val custom = LLocation.deserialize(prefs.getString("custom_llocation", null)!!)!!
        // The city is compared with the stored location's name rather than with the query, so this
        // holds whatever name the search returned.
        assertTrue(DeviceHost.runUntil(60) { activity.hasWeatherData() && activity.weather.currentWeather?.city == custom.name })
    }
}
