package pl.bralavia.funnyweather

import com.google.firebase.crashlytics.FirebaseCrashlytics

/** Features a session has used, recorded as Crashlytics keys so crash reports show them. */
enum class FeatureFlag(val key: String) {
    ADS("ads");

    fun setEnabled(enabled: Boolean) {
        FirebaseCrashlytics.getInstance().setCustomKey(key, enabled)
    }
}
