package pl.bralavia.funnyweather

import android.Manifest
import android.content.pm.PackageManager
import android.preference.PreferenceManager
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import pl.bralavia.funnyweather.support.MainActivity
import replacement.ReplacementServer

/** The start's sync finds the location permission denied: the app asks for it, and once it is granted the sync runs. */
@RunWith(RobolectricTestRunner::class)
class LocationPermissionTest {
    private val server = ReplacementServer.start(0)

    @After
    fun stop() {
        System.clearProperty("funnyweather.server")
        server.stop()
    }

    @Test
    fun deniedPermissionIsRequestedAndGrantingItSyncs() {
        val app = RuntimeEnvironment.getApplication()
        System.setProperty("funnyweather.server", server.address())
        DeviceHost.start()
        DeviceHost.placeAt(52.23, 21.01)
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("legal_stuff_accepted", true).commit()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

        assertTrue(DeviceHost.runUntil(60) { shadowOf(activity).lastRequestedPermission != null })
        val request = shadowOf(activity).lastRequestedPermission
        assertTrue(Manifest.permission.ACCESS_FINE_LOCATION in request.requestedPermissions)
        assertTrue(!activity.hasWeatherData())

        DeviceHost.grantLocation()
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        assertTrue(DeviceHost.runUntil(60) { activity.hasWeatherData() })
    }
}
