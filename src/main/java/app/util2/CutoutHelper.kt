/*
 * Records, for the whole process, whether the display cutout has a nonzero safe inset at the top
 * or the bottom. applyInsets reads the root window insets directly when they are available.
 * Otherwise it installs WindowInsetsListener on the decor view and suspends until updateCutout
 * completes jobScope. Later calls wait on the same deferred and return the stored flag. Before
 * Android 9 it returns false.
 */
package app.util2

import android.app.Activity
import android.view.View
import android.view.WindowInsets
import app.platform.isAndroid9OrLater
import kotlinx.coroutines.CompletableDeferred

object CutoutHelper {
  var insetsListener: WindowInsetsListener? = null

  var hasTopCutout = false
  var hasBottomCutout = false
  var initialized = false



  @JvmStatic fun updateCutout(windowInsets: WindowInsets){
    val cutout = windowInsets.displayCutout
    if (cutout != null) {
      hasTopCutout = cutout.safeInsetTop > 0
      hasBottomCutout = cutout.safeInsetBottom > 0
    }
    // Completes only once; later calls still update the flags. A null cutout leaves the flags as
    // they were.
    jobScope.complete(null)

  }
  private val jobScope = CompletableDeferred<Any?>()

  suspend fun applyInsets(top: Boolean, activity: Activity): Boolean {
    if (!isAndroid9OrLater()) return false

    if (initialized) {
      jobScope.await()
      return if (top) hasTopCutout else hasBottomCutout
    }
    initialized = true

    val insets = activity.findViewById<View?>(android.R.id.content)?.rootWindowInsets ?: activity.window.decorView.rootWindowInsets
    if (insets != null) {
      updateCutout(insets)
      return if (top) hasTopCutout else hasBottomCutout
    }

    insetsListener = WindowInsetsListener()
    val rootView = activity.window.decorView
    rootView.setOnApplyWindowInsetsListener(insetsListener)
    try {
      jobScope.await()
    } finally {
      rootView.setOnApplyWindowInsetsListener(null)
      insetsListener = null
      // If the wait was cancelled before insets arrived, the next call starts over.
      if (!jobScope.isCompleted) initialized = false
    }

    return if (top) hasTopCutout else hasBottomCutout
  }
}
