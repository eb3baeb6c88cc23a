/*
 * Exposes a boolean preference by key, and falls back to the default until the application reports
 * its preferences ready.
 */
package app.prefs

import pl.bralavia.funnyweather.BaseApplication

abstract class SharedPref(
    val key: String
) : KeyedValue {

    final override val name: String = key

    /**
     * This is always false, so the cast to Boolean in resolve succeeds.
     */
    val defaultValue: Any = false

    /**
     * Reads the current value through the global application instance.
     */
    final override fun toString(): String
        = "DPref{k=${key}, v=${resolve(BaseApplication.getInstance())}}"

    fun resolve(app: BaseApplication): Any {
        return when (app.prefsReady) {
            true -> app.prefs.getBoolean(key, defaultValue as Boolean)
            else -> defaultValue
        }
    }

}
