package pl.bralavia.funnyweather.support

import android.view.View
import com.mikepenz.materialdrawer.Drawer

/**
 * Once the user has opened the drawer, its discovery prompt has served its purpose, so the drawer
 * is recorded as discovered (the same flag the prompt sets).
 */
class ActivityDrawerListener(private val activity: MainActivity) : Drawer.OnDrawerListener {

    override fun onDrawerOpened(drawerView: View) {
        if (!activity.prefs.getBoolean("drawer_discovered", false)) {
            activity.prefs.edit().putBoolean("drawer_discovered", true).apply()
        }
    }

    override fun onDrawerClosed(drawerView: View) {}

    override fun onDrawerSlide(drawerView: View, slideOffset: Float) {}
}
