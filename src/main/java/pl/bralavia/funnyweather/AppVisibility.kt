package pl.bralavia.funnyweather

import android.app.ActivityManager
import android.content.Context

/**
 * True while no part of the app is in the foreground (no visible activity and no foreground
 * service), as the system ranks the process.
 */
val Context.isInBackground: Boolean
    get() {
        val info = ActivityManager.RunningAppProcessInfo()
        ActivityManager.getMyMemoryState(info)
        return info.importance > ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND_SERVICE
    }
