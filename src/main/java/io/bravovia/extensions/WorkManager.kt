/*
 * Obtains a WorkManager instance, first through a reflected static accessor and then through the
 * instance held by WorkManagerImpl, raising an error if neither yields one. isLegacyWorkManager
 * reports whether that reflected accessor is absent from WorkManager.
 */
package io.bravovia.extensions

import android.content.Context
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import java.lang.reflect.Method

@Suppress("detekt.SwallowedException", "unused")
internal fun getWorkManager(context: Context): WorkManager = getLegacyWorkManager(context)
    ?: getNonLegacyWorkManager()
    ?: error("WorkManager is not initialized properly.  The most likely cause is that you disabled WorkManagerInitializer in your manifest but forgot to call WorkManager#initialize in your Application#onCreate or a ContentProvider.")

@Suppress("detekt.TooGenericExceptionCaught", "detekt.SwallowedException", "unused")
private fun getLegacyWorkManager(context: Context): WorkManager? = try {
    // Any failure here, whether a missing method or an exception thrown inside it, becomes null so
    // that the non-legacy path is tried.
    getInstance(context)
} catch (e: Throwable) {
    null
}

@Suppress("unused")
private fun getNonLegacyWorkManager(): WorkManager? = WorkManagerImpl.getInstance()

private fun getInstance(context: Context): WorkManager {
    // The looked up method is static, so the context goes in as its argument
    return getInstanceMethod().invoke(null, context) as WorkManager
}

private fun getInstanceMethod(): Method = WorkManager::class.java.getMethod(
    "\u01a3",
    Context::class.java
)

internal fun isLegacyWorkManager(): Boolean = runCatching { getInstanceMethod() }.isFailure
