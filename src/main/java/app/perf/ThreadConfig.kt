package app.perf

import android.os.StrictMode

/**
 * Settings a worker thread applies to itself before running its task (see PerfTaskRunnable
 * kind 1): the Process thread [priority] and, when set, a StrictMode [threadPolicy].
 */
class ThreadConfig(
    @JvmField val priority: Int,
    @JvmField val threadPolicy: StrictMode.ThreadPolicy?,
)
