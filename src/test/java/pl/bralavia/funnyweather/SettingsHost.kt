package pl.bralavia.funnyweather

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import androidx.fragment.app.FragmentActivity
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry
import androidx.test.runner.lifecycle.Stage
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import app.billing.Paid
import app.billing.Product
import app.billing.PurchaseData
import pl.bralavia.funnyweather.support.LApplication
import pl.bralavia.funnyweather.support.MainActivity
import pl.bralavia.funnyweather.support.SeekBarPreference
import pl.bralavia.funnyweather.support.SettingsActivity
import pl.bralavia.funnyweather.shared.R as SharedR

/** The settings screens as a user reaches them (drawer -> Settings -> a preference) and the taps their tests share. */
object SettingsHost {
    fun next(): Intent? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    /** Taps the drawer's Settings item of [main] and starts the screen it asks for. */
    fun open(main: MainActivity): SettingsActivity {
        val items = main.drawer.drawerHelper.drawerItems
        val title = main.getString(SharedR.string.settings)
        val pos = items.indexOfFirst { (it as? PrimaryDrawerItem)?.name?.getText(main) == title }
        (items[pos] as PrimaryDrawerItem).onDrawerItemClickListener!!.onItemClick(null, pos, items[pos])
        DeviceHost.run(1)
        return MainHost.opens(next(), SettingsActivity::class.java) as SettingsActivity
    }

    fun prefOrNull(screen: FragmentActivity, key: String): Preference? =
        (screen.supportFragmentManager.findFragmentByTag("LPreferenceFragment") as PreferenceFragmentCompat)
            .preferenceScreen.findPreference(key)

    @Suppress("UNCHECKED_CAST")
    fun <T : Preference> pref(screen: FragmentActivity, key: String): T =
        (screen.supportFragmentManager.findFragmentByTag("LPreferenceFragment") as PreferenceFragmentCompat)
            .findPreference<Preference>(key) as T

    /** The seek bar row [key] of [screen], scrolled to and bound. */
    fun seekBar(screen: FragmentActivity, key: String): SeekBarPreference {
        (screen.supportFragmentManager.findFragmentByTag("LPreferenceFragment") as PreferenceFragmentCompat).scrollToPreference(key)
        DeviceHost.run(1)
        return pref(screen, key)
    }

    /** Types [text] into the value field of the seek bar row [key]. */
    fun type(screen: FragmentActivity, key: String, text: String) {
        seekBar(screen, key).seekBarValueEditText.run { requestFocus(); setText(text) }
        DeviceHost.run(1)
    }

    /** Drags the seek bar of row [key] from its start to [fraction] of its track. */
    fun drag(screen: FragmentActivity, key: String, fraction: Float) {
        val bar = seekBar(screen, key).seekBar
        val x = bar.paddingLeft + (bar.width - bar.paddingLeft - bar.paddingRight) * fraction
        val t = SystemClock.uptimeMillis()
        for ((action, at) in listOf(MotionEvent.ACTION_DOWN to 0f, MotionEvent.ACTION_MOVE to x, MotionEvent.ACTION_UP to x))
            bar.dispatchTouchEvent(MotionEvent.obtain(t, t, action, at, bar.height / 2f, 0))
        DeviceHost.run(1)
    }

    /** Taps the preference [key] of [screen] and returns the screen that the tap asks for, started. */
    fun <A : Activity> tapOpens(screen: FragmentActivity, key: String, expected: Class<A>): A {
        pref<Preference>(screen, key).performClick()
        DeviceHost.run(1)
        @Suppress("UNCHECKED_CAST")
        return MainHost.opens(next(), expected) as A
    }

    /** Makes the user premium, as a confirmed store purchase would (tests only: the app's billing stays unpaid). */
    fun makePremium() {
        val app = RuntimeEnvironment.getApplication() as LApplication
        val purchase = PurchaseData(true, "test-order", app.packageName, Product.entries.first(), System.currentTimeMillis(), 0, "", "test-token")
        for ((field, value) in listOf("proStatus" to Paid(purchase), "lprState" to purchase))
            LApplication::class.java.getDeclaredField(field).apply { isAccessible = true }.set(app, value)
    }

    /** The shown screen of [type]: opening a screen makes AppCompat recreate those already open (day/night). */
    inline fun <reified A : Activity> shown(): A =
        ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED).filterIsInstance<A>().last()

    fun dialog(): AlertDialog = ShadowDialog.getLatestDialog() as AlertDialog

    /** Taps the preference [key] and, in the list dialog it shows, the entry [label]. */
    fun choose(screen: FragmentActivity, key: String, label: String) {
        pref<Preference>(screen, key).performClick()
        DeviceHost.run(1)
        val content = dialog().window!!.decorView
        content.findViewById<RecyclerView>(R.id.file_list).let { it.measure(0, 0); it.layout(0, 0, 1000, 4000) }
        val entries = views<CompoundButton>(content)
        assertTrue("$label in ${entries.map { it.text }}", entries.any { it.text.toString() == label })
        entries.first { it.text.toString() == label }.performClick()
        DeviceHost.run(1)
    }

    /** The views of type [T] under [view]. */
    inline fun <reified T : View> views(view: View): List<T> = all(view).filterIsInstance<T>()

    fun all(view: View): List<View> =
        listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { all(view.getChildAt(it)) } else emptyList()
}

