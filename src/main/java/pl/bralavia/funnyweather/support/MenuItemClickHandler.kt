package pl.bralavia.funnyweather.support

import android.view.View
import androidx.core.view.GravityCompat
import com.mikepenz.materialdrawer.Drawer
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem

/**
 * Runs a drawer item's action. Items that open another screen or dialog ([closeAtOnce]) shut the
 * drawer without animation first, so it is closed when the user comes back, and consume the
 * click. City items leave the closing to the drawer, which animates it after the selection.
 */
class MenuItemClickHandler(
    private val closeAtOnce: Boolean,
    private val drawer: NavigationDrawer,
    private val activity: MainActivity,
    private val action: () -> Unit,
) : Drawer.OnDrawerItemClickListener {

    override fun onItemClick(view: View?, position: Int, drawerItem: IDrawerItem<*>): Boolean {
        // A click that arrives while the activity is going away does nothing.
        if (activity.isFinishing) return true
        if (closeAtOnce) {
            drawer.drawerHelper.drawerLayout.closeDrawer(GravityCompat.START, false)
        }
        action()
        return closeAtOnce
    }
}
