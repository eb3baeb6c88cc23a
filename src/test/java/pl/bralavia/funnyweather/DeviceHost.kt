package pl.bralavia.funnyweather

import android.Manifest
import android.app.NotificationChannelGroup
import android.app.NotificationManager
import android.location.Location
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.os.SystemClock
import androidx.startup.InitializationProvider
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import pl.bralavia.funnyweather.support.LApplication
import java.time.Duration

/**
 * What a phone gives the app and Robolectric leaves out: the manifest's androidx.startup provider (WorkManager),
 * a validated network (WorkManager's network constraint), the location permission and a device fix that the
 * location provider keeps reporting, as a device's location service does. A phone takes far longer from the
 * application's start to the first activity than Robolectric; [start] lets the start-up checks (the LORI stage) end
 * first, as they do there.
 */
object DeviceHost {
    private val app get() = RuntimeEnvironment.getApplication()
    private var fix: Location? = null

    @JvmStatic
    fun start() {
        val cm = app.getSystemService(ConnectivityManager::class.java)
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
        Robolectric.setupContentProvider(InitializationProvider::class.java, "pl.bralavia.funnyweather.androidx-startup")
        (app as LApplication).releaseType()
    }

    @JvmStatic
    fun grantLocation() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
    }

    /**
     * Robolectric's notification manager fails on a channel without a group, where Android answers null: files the
     * app's channels, once its start has made them, under one.
     */
    @JvmStatic
    fun groupNotificationChannels() {
        val notifications = app.getSystemService(NotificationManager::class.java)
        runUntil(10) { notifications.notificationChannels.isNotEmpty() }
        notifications.createNotificationChannelGroup(NotificationChannelGroup("host", "host"))
        for (channel in notifications.notificationChannels) notifications.createNotificationChannel(channel.apply { group = "host" })
    }

    /** Puts the device at the place; the network provider reports it from now on. */
    @JvmStatic
    fun placeAt(latitude: Double, longitude: Double) {
        fix = Location(LocationManager.NETWORK_PROVIDER).apply {
            this.latitude = latitude
            this.longitude = longitude
            accuracy = 20f
        }
        shadowOf(app.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true)
        report()
    }

    private fun report() {
        val location = Location(fix ?: return)
        location.time = System.currentTimeMillis()
        location.elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(location)
    }

    /** Runs the main looper for [seconds] of virtual time, letting background threads post back, with a fix each second. */
    @JvmStatic
    fun run(seconds: Long) {
        runUntil(seconds) { false }
    }

    /** As [run], ending early once [done] holds; returns whether it did. */
    fun runUntil(seconds: Long, done: () -> Boolean): Boolean {
        for (step in 0 until seconds * 20) {
            if (done()) return true
            if (step % 20 == 0L) report()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(25)
        }
        return done()
    }
}
