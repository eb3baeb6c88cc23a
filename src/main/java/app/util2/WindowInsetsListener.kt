/*
 * Passes each insets dispatch to CutoutHelper.updateCutout and returns the insets unconsumed.
 */
package app.util2

import android.view.View
import android.view.WindowInsets

class WindowInsetsListener : View.OnApplyWindowInsetsListener {

  override fun onApplyWindowInsets(v: View, insets: WindowInsets): WindowInsets {
    CutoutHelper.updateCutout(insets)
    return insets
  }
}
