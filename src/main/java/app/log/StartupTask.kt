/*
 * A Runnable with two modes chosen by its constructor: mode 1 starts the InMobi SDK with a
 * context, key and listener, while mode 0 logs a changed shared-preference value. For preferences
 * it reads the key by trying each typed getter in turn and logs a DEBUG line with prefName, key
 * and value at the given timestamp. When crash reporting is on, it also sets the value as a
 * Crashlytics custom key. The fields are typed Any because each mode stores different objects in
 * target and source.
 */
package app.log

import logging.LogLevel
import android.content.Context
import android.content.SharedPreferences
import com.google.firebase.crashlytics.FirebaseCrashlytics
import app.util4.AppUtils2
import com.inmobi.sdk.InMobiSdk
import com.inmobi.sdk.SdkInitializationListener

internal class StartupTask : Runnable {

    val target: Any
    val key: String
    val source: Any
    val timestamp: Long

    val mode: Int

    constructor(key: String, sharedPreferences: SharedPreferences, timestamp: Long, prefName: String) {
        this.mode = 0

        this.key = key
        this.source = sharedPreferences
        this.timestamp = timestamp
        this.target = prefName
    }

    constructor(context: Context, key: String, listener: SdkInitializationListener, timestamp: Long) {
        this.mode = 1

        this.target = context
        this.key = key
        this.source = listener
        this.timestamp = timestamp
    }

    override fun run() {
        when (mode) {
            1 -> {
                InMobiSdk.init(target as Context, key, null, source as SdkInitializationListener)
            }
            else -> {
                val prefName = target as String
                val preferences = source as SharedPreferences
                // The purchase_data key is never read, logged or sent as a custom key.
                if ("purchase_data" != key) {
                    // Non-null while crash reporting is on; the value then also goes to crash reports
                    // as a custom key.
                    val crashReporting = Logger2.app.crashLogger
                    var newValue: String? = null

                    try {
                        // SharedPreferences getters throw ClassCastException when the stored value
                        // has another type, so the nested catches try String, Boolean, Int, Long,
                        // string set and Float in that order. A missing key makes getString return
                        // null, so it is recorded as <null> at this first step.
                        val stringValue = preferences.getString(key, null) ?: "<null>"
                        newValue = stringValue

                        if (crashReporting != null) {
                            FirebaseCrashlytics.getInstance().setCustomKey(key, stringValue)
                        }
                    } catch (cce: ClassCastException) {
                        try {
                            val booleanValue = preferences.getBoolean(key, false)

                            newValue = java.lang.Boolean.toString(booleanValue)

                            if (crashReporting != null) {
                                FirebaseCrashlytics.getInstance().setCustomKey(key, java.lang.Boolean.toString(booleanValue))
                            }
                        } catch (cce2: ClassCastException) {
                            try {
                                val intValue = preferences.getInt(key, 0)
                                newValue = Integer.toString(intValue)

                                if (crashReporting != null) {
                                    FirebaseCrashlytics.getInstance().setCustomKey(key, Integer.toString(intValue))
                                }
                            } catch (cce3: ClassCastException) {
                                try {
                                    val longValue = preferences.getLong(key, 0L)
                                    newValue = java.lang.Long.toString(longValue)

                                    if (crashReporting != null) {
                                        FirebaseCrashlytics.getInstance().setCustomKey(key, java.lang.Long.toString(longValue))
                                    }
                                } catch (cce4: ClassCastException) {
                                    try {
                                        // A missing or null set is recorded as <null>, the same as
                                        // a missing string.
                                        val setValue = AppUtils2.describeSet(
                                                preferences.getStringSet(key, null)) ?: "<null>"
                                        newValue = setValue

                                        if (crashReporting != null) {
                                            FirebaseCrashlytics.getInstance().setCustomKey(key, setValue)
                                        }
                                    } catch (cce5: ClassCastException) {
                                        try {
                                            val floatValue = preferences.getFloat(key, 0.0f)
                                            newValue = java.lang.Float.toString(floatValue)

                                            if (crashReporting != null) {
                                                FirebaseCrashlytics.getInstance().setCustomKey(key, java.lang.Float.toString(floatValue))
                                            }
                                        } catch (cce6: ClassCastException) {
                                            // Reached only when no getter matches. newValue then
                                            // stays null and the debug line below shows null.
                                            Logger2.log(LogLevel.WARN,
                                                    "PrefLog", "Cannot get newValue for key: $key", cce6, timestamp)
                                        }

                                    }

                                }

                            }

                        }

                    }

                    // Logged through Logger2.log with the task's own timestamp and without
                    // debounce, so every change is queued as its own entry.
                    Logger2.log(LogLevel.DEBUG, "PrefLog", "$prefName: $key -> $newValue", null, timestamp)
                }
            }
        }
    }

}
