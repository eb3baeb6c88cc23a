/*
 * Runs the start's sync with no location permission held and waits for the activity to ask for
 * fine location with no weather loaded yet. It then answers that request as granted and waits
 * until weather data arrives. MainHost sets up the server and the activity, and DeviceHost places
 * the device and runs it until each condition holds.
 */
package pl.bralavia.funnyweather

import android.Manifest
import android.content.pm.PackageManager
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The start's sync finds the location permission denied: the app asks for it, and once it is granted the sync runs. */
@RunWith(RobolectricTestRunner::class)
class LocationPermissionTest {
    @After
    fun stop() = MainHost.stop()

    @Test
    fun deniedPermissionIsRequestedAndGrantingItSyncs() {
        val activity = MainHost.startReturningUser { DeviceHost.placeAt(52.23, 21.01) }

        // The request comes from the start's sync, not from setup itself, so the test waits for
        // one to be recorded before reading it.
        assertTrue(DeviceHost.runUntil(60) { shadowOf(activity).lastRequestedPermission != null })
        val request = shadowOf(activity).lastRequestedPermission
        assertTrue(Manifest.permission.ACCESS_FINE_LOCATION in request.requestedPermissions)
        assertTrue(!activity.hasWeatherData())

        // The grant is given before the result callback, so the permission is already held when
        // the activity reacts to the answer.
        DeviceHost.grantLocation()
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        assertTrue(DeviceHost.runUntil(60) { activity.hasWeatherData() })
    }
}
