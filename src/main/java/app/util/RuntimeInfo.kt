/*
 * Reports how ART compiled the base APK as a short label, falling back to "unknown" before Android
 * 14 or on any failure.
 */
package app.util

import app.platform.isAndroid14OrLater
import dalvik.system.ApplicationRuntime

/** How ART runs the installed app, for analytics and startup reports. */
object RuntimeInfo {

    @JvmStatic
    fun getRuntimeCompilationMode(): String {
        if (isAndroid14OrLater()) {
            return try {
                val optimizationInfo = ApplicationRuntime.getBaseApkOptimizationInfo()
                // Full compilation is checked first, so an APK that is both fully compiled and
                // optimized reports full-aot.
                when {
                    optimizationInfo.isFullyCompiled -> "full-aot"
                    optimizationInfo.isOptimized -> "prof-aot"
                    else -> "nterp-jit"
                }
            } catch (e: Throwable) {
                "unknown"
            }
        }
        return "unknown"
    }
}
