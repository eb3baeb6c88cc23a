package app.prefs

import android.content.Context
import android.content.SharedPreferences
import androidx.preference.PreferenceManager
import app.log.Logger2

/** The default shared preferences of the running app, for preference reads without an argument. */
internal fun appPrefs(): SharedPreferences = Logger2.app.prefs

internal fun prefsOf(context: Context): SharedPreferences =
    PreferenceManager.getDefaultSharedPreferences(context)
