/*
 * Saves Oslo as the first location, makes the widget manager report pinning as supported, and
 * starts the main screen with weather. Each drawer item is then found by its shown title and
 * clicked through its own listener. After each tap the test checks the outcome: the current
 * location and synced city for the place items, the started screen or intent for most others, and
 * a showing dialog for the rewarded item. The last item, add widget, is checked only by tap's
 * check that the item exists.
 */
package pl.bralavia.funnyweather

import android.appwidget.AppWidgetManager
import android.content.Intent
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import pl.bralavia.funnyweather.llocation.LLocation
import pl.bralavia.funnyweather.support.AboutActivity
import pl.bralavia.funnyweather.support.HourlyActivity
import pl.bralavia.funnyweather.support.IdeasActivity
import pl.bralavia.funnyweather.support.MainActivity
import pl.bralavia.funnyweather.support.PhrasesActivity
import pl.bralavia.funnyweather.support.PlacePickerActivity
import pl.bralavia.funnyweather.support.SettingsActivity
import pl.bralavia.funnyweather.support.SubscriptionsActivity
import pl.bralavia.funnyweather.shared.R as SharedR

/** Each item of the navigation drawer, tapped as the drawer calls it. */
@RunWith(RobolectricTestRunner::class)
class DrawerTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @After
    fun stop() = MainHost.stop()

    /**
     * Only PrimaryDrawerItems whose name text resolves to the title match. A missing title gives
     * -1, which fails with the title as the message. The listener is called with a null view and
     * the item's position, and the one-second run lets the click's effects post.
     */
    private fun MainActivity.tap(title: String) {
        val items = drawer.drawerHelper.drawerItems
        val pos = items.indexOfFirst { (it as? PrimaryDrawerItem)?.name?.getText(this) == title }
        assertTrue(title, pos >= 0)
        (items[pos] as PrimaryDrawerItem).onDrawerItemClickListener!!.onItemClick(null, pos, items[pos])
        DeviceHost.run(1)
    }

    /**
     * Each call removes and returns the oldest started intent, so the checks must follow the tap
     * order; if nothing was started, the null is rejected by the non-null return type.
     */
    private fun next(): Intent = shadowOf(app).nextStartedActivity

    @Test
    fun eachItemOpensItsScreen() {
        PlacePickerActivity.saveLocation(Location2.LOCATION_1, LLocation(59.91, 10.75, System.currentTimeMillis(), "Oslo", "NO"))
        // Reported as supported for the final add-widget tap.
        shadowOf(app.getSystemService(AppWidgetManager::class.java)).setRequestPinAppWidgetSupported(true)
        val activity = MainHost.startWithWeather()
        val s = { id: Int -> activity.getString(id) }

        // the places: a saved city is selected and synced, then the current location again
        activity.tap("Oslo")
        // Polls for both conditions together: the drawer switched the slot, and the sync that
        // followed brought weather named after the saved place.
        assertTrue(DeviceHost.runUntil(60) { activity.currentLocation == Location2.LOCATION_1 && activity.weather.currentWeather?.city == "Oslo" })
        activity.tap(s(SharedR.string.location_current))
        assertEquals(Location2.CURRENT_LOCATION, activity.currentLocation)
        activity.tap(s(SharedR.string.new_location))
        MainHost.opens(next(), PlacePickerActivity::class.java)

        activity.tap(s(SharedR.string.share_app_link))
        next().let { assertEquals(Intent.ACTION_CHOOSER, it.action); assertEquals(Intent.ACTION_SEND, it.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.action) }
        activity.tap(s(SharedR.string.facebook_page2))
        assertEquals(Intent.ACTION_VIEW, next().action)
        activity.tap(s(SharedR.string.hourlies))
        MainHost.opens(next(), HourlyActivity::class.java)

        // unpaid: the rewarded item offers the reward dialog
        activity.tap(s(SharedR.string.rewarded_ad_menu_item_title))
        assertTrue(ShadowDialog.getLatestDialog()?.isShowing == true)
        ShadowDialog.getLatestDialog().dismiss()

        activity.tap(s(SharedR.string.premium_activity_title))
        MainHost.opens(next(), SubscriptionsActivity::class.java)
        activity.tap(s(SharedR.string.settings))
        MainHost.opens(next(), SettingsActivity::class.java)
        activity.tap(s(SharedR.string.about_and_help))
        MainHost.opens(next(), AboutActivity::class.java)
        activity.tap(s(SharedR.string.ideas))
        MainHost.opens(next(), IdeasActivity::class.java)
        activity.tap(s(SharedR.string.phrases))
        MainHost.opens(next(), PhrasesActivity::class.java)
        activity.tap(s(SharedR.string.add_widget))
    }
}
