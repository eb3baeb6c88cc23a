package windows

import android.view.Window
import androidx.core.view.WindowCompat

object WindowInsetsHelper {

    /** Lets the window content draw behind the status and navigation bars (edge-to-edge). */
    @JvmStatic
    fun layoutBehindSystemBars(window: Window) {
        WindowCompat.setDecorFitsSystemWindows(window, false)
    }
}
