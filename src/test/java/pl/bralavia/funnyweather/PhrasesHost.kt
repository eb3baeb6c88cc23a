package pl.bralavia.funnyweather

import android.view.View
import android.view.ViewGroup
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import pl.bralavia.funnyweather.support.MainActivity

/** What the phrases, ideas and account tests share: a screen opened from the drawer, a view found by type. */
object PhrasesHost {
    /** Taps the drawer item titled [title] and starts the screen it asks for, as the system would. */
    fun <T : BaseActivity> open(main: MainActivity, title: Int, screen: Class<T>): T {
        val item = main.drawer.drawerHelper.drawerItems.first { (it as? PrimaryDrawerItem)?.name?.getText(main) == main.getString(title) }
        (item as PrimaryDrawerItem).onDrawerItemClickListener!!.onItemClick(null, 0, item)
        DeviceHost.run(1)
        return screen.cast(MainHost.opens(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity, screen))
    }

    fun <T : View> View.find(type: Class<T>): T? =
        if (type.isInstance(this)) type.cast(this) else (this as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { g.getChildAt(it).find(type) } }
}
