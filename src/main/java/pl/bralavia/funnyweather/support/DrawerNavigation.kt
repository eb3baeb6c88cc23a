/*
 * A drawer click runs this as a function. It starts the chosen activity from MainActivity's
 * context, and for some screens calls navigateHome right after the start.
 */
package pl.bralavia.funnyweather.support

import android.content.Intent

/**
 * Opens a screen from MainActivity's drawer: [screen] 0 about, 1 ideas, 2 phrases, 3 subscriptions, 4 settings.
 * Ideas, phrases and settings also call navigateHome.
 */
class DrawerNavigation(private val activity: MainActivity, private val screen: Int) : () -> Unit {
    override fun invoke() {
        val context = activity
        when (screen) {
            0 -> activity.run {
                startActivity(Intent(context, AboutActivity::class.java))
            }
            1 -> activity.run {
                startActivity(Intent(context, IdeasActivity::class.java))
                navigateHome()
            }
            2 -> activity.run {
                startActivity(Intent(context, PhrasesActivity::class.java))
                navigateHome()
            }
            3 -> activity.run {
                startActivity(Intent(context, SubscriptionsActivity::class.java))
            }
            else -> activity.run {
                // Any number other than 0 to 3 falls through to settings, so an out-of-range value
                // still opens a screen.
                startActivity(Intent(context, SettingsActivity::class.java))
                navigateHome()
            }
        }
    }
}
