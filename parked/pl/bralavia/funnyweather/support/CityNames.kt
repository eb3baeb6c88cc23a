/*
 * Restores the activity's status bar colour from its theme delegate's colour scheme whenever the
 * observed dialog is dismissed.
 */
package pl.bralavia.funnyweather.support

import android.content.DialogInterface

class CityNames(
    @JvmField val activity: PhrasesActivity,
) : DialogInterface.OnDismissListener {

    override fun onDismiss(dialog: DialogInterface?) {
        val settings = PhrasesActivity.defaultValue
        activity.window.statusBarColor = activity.themeDelegate.colorScheme.statusBarColor
    }
}
