package pl.bralavia.funnyweather

/** The last app update: from which version code to which, and when it was recorded (pref `last_app_update`). */
data class AppUpdateInfo(val fromVersion: Int, val toVersion: Int, val timestamp: Long)
