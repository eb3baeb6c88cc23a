package ui

import android.app.Activity
import androidx.annotation.ColorInt

/** Colors of the system status and navigation bars of an activity window. */
object SystemBars {

    @JvmStatic
    fun setStatusBarColor(activity: Activity, @ColorInt color: Int) {
        activity.window.statusBarColor = color
    }

    @JvmStatic
    fun setNavigationBarColor(activity: Activity, @ColorInt color: Int) {
        activity.window.navigationBarColor = color
    }
}
