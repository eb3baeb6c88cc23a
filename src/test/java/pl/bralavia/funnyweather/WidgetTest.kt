package pl.bralavia.funnyweather

import android.Manifest
import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Intent
import android.widget.TextView
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem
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
import app.log.LogListener
import app.log.Logger2
import logging.LogLevel
import pl.bralavia.funnyweather.shared.R
import pl.bralavia.funnyweather.support.DayDetailsActivity
import pl.bralavia.funnyweather.support.MainActivity
import pl.bralavia.funnyweather.support.WidgetActivity
import pl.bralavia.funnyweather.support.WidgetProvider
import widgets.WidgetWeatherStore

/**
 * The widget after the start's sync: the drawer's pin request names the provider; a placed widget shows the stored
 * weather and its day rows open the day's details; adding and removing log their events; the configuration screen
 * ends with the widget id once the location permission is there.
 */
@RunWith(RobolectricTestRunner::class)
class WidgetTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @After
    fun stop() = MainHost.stop()

    /** The configuration screen as the launcher opens it, created (one that finishes in onCreate goes no further). */
    private fun configure() = Robolectric.buildActivity(WidgetActivity::class.java,
        Intent(app, WidgetActivity::class.java).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7)).create()

    @Test
    fun theWidgetShowsTheStoredWeather() {
        val widgets = AppWidgetManager.getInstance(app)
        val provider = ComponentName(app, WidgetProvider::class.java)
        shadowOf(widgets).setRequestPinAppWidgetSupported(true)

        val activity = MainHost.startWithWeather()
        val stored = WidgetWeatherStore.load(app)
        // Configuration without the location permission stays open on its permission path.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        assertFalse(configure().start().postCreate(null).resume().visible().get().isFinishing)
        DeviceHost.grantLocation()
        val config = configure().get()
        assertEquals(Activity.RESULT_OK, shadowOf(config).resultCode)
        assertEquals(7, shadowOf(config).resultIntent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0))

        val items = activity.drawer.drawerHelper.drawerItems
        val pin = items.indexOfFirst { (it as? PrimaryDrawerItem)?.name?.getText(activity) == activity.getString(R.string.add_widget) }
        (items[pin] as PrimaryDrawerItem).onDrawerItemClickListener!!.onItemClick(null, pin, items[pin])
        DeviceHost.run(1)
        assertEquals(1, activity.getSystemService(AppWidgetManager::class.java).getAppWidgetIds(provider).size)

        val id = shadowOf(widgets).createWidget(WidgetProvider::class.java, R.layout.the_widget)
        // the work thread applies the views in order: wait for the first day's row, set after its name
        assertTrue(DeviceHost.runUntil(30) {
            shadowOf(widgets).getViewFor(id).let { it.findViewById<TextView>(R.id.first_row_elem1)?.text == stored.current.tempFormatted
                && it.findViewById<android.view.View>(R.id.by_first_day_subholder).hasOnClickListeners() }
        })
        val view = shadowOf(widgets).getViewFor(id)
        assertEquals(stored.dailies[0].dayNameShort, view.findViewById<TextView>(R.id.day_1_name).text)
        shadowOf(app).clearNextStartedActivities()
        view.findViewById<android.view.View>(R.id.by_first_day_subholder).performClick()
        val started = generateSequence { shadowOf(app).nextStartedActivity }.map { it.component?.className }.toList()
        assertEquals(setOf(MainActivity::class.java.name, DayDetailsActivity::class.java.name), started.toSet())

        // The analytics events, as the app's log sees them.
        val events = java.util.Collections.synchronizedList(ArrayList<String>())
        Logger2.handler.post {
            Logger2.listeners.add(object : LogListener {
                override fun log(level: LogLevel, timestamp: Long, tag: String?, message: String?, throwable: Throwable?) {
                    if (tag == "AnalHits") events.add(message!!)
                }
            })
        }
        WidgetProvider().onEnabled(app)
        WidgetProvider().onDisabled(app)
        assertTrue(DeviceHost.runUntil(10) {
            events.any { "widget_added" in it } && events.any { "widget_removed" in it }
        })
    }
}
