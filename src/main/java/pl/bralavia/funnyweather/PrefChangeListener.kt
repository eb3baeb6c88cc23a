package pl.bralavia.funnyweather

import android.content.SharedPreferences
import app.log.Logger2
import app.log.StartupTask
import pl.bralavia.funnyweather.support.WeatherUiUtils

class PrefChangeListener(private val prefName: String) :
    SharedPreferences.OnSharedPreferenceChangeListener
{
    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String?) {

        // A null key means the preferences were cleared; only this is logged and the backup flag
        // is kept
        if (key == null) {
            Logger2.info("SharedPreferenceChangeListener", "prefs cleared")
            return
        }

        // Changes to app restrictions neither reset the backup flag nor get logged
        if ("App Restrictions".contentEquals(key)) return

        WeatherUiUtils.resetBackupFlag()

        // Timestamp is taken at change time, before the log task is posted to the handler
        Logger2.handler.post(StartupTask(key, sharedPreferences, System.currentTimeMillis(), prefName))
    }

    companion object {
        /** SharedPreferences keeps its listeners weakly: the registered ones are held here. */
        private val registered = ArrayList<PrefChangeListener>()

        /** Logs the changes of [prefs] (the file [prefName]) and tells the backup manager of them. */
        fun register(prefs: SharedPreferences, prefName: String) {
            val listener = PrefChangeListener(prefName)
            synchronized(registered) { registered.add(listener) }
            prefs.registerOnSharedPreferenceChangeListener(listener)
        }
    }
}
