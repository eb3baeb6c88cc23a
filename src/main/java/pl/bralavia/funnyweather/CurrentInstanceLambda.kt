/*
 * Returns the current ThemeManager's snapshot for the receiver's application, passing false as the
 * second argument.
 */
package pl.bralavia.funnyweather

import app.theme.ThemeManager

class CurrentInstanceLambda (
    private val receiver: PersistentNotificationManager
){

    fun invokeSuspend(): Any? {
        val themeManager = ThemeManager.getCurrent()
        val key = receiver.application
        return themeManager.getSnapshot(key, false)
    }

}
