package app.dispatch2

import android.view.View
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat

/** Pads the bottom of a floating bar (the snackbar) by the bottom system inset. */
class BottomInsetPadding : OnApplyWindowInsetsListener {

    override fun onApplyWindowInsets(floatingBar: View, initialPadding: WindowInsetsCompat): WindowInsetsCompat {
        // Only the bottom padding is replaced by the bottom inset; the other sides keep their
        // current values. The inset covers status and navigation bars, caption bar and IME.
        floatingBar.setPadding(
            floatingBar.paddingLeft, floatingBar.paddingTop, floatingBar.paddingRight,
            initialPadding.getInsets(
                WindowInsetsCompat.Type.statusBars() or WindowInsetsCompat.Type.navigationBars() or
                    WindowInsetsCompat.Type.captionBar() or WindowInsetsCompat.Type.ime()
            ).bottom
        )
        return initialPadding
    }
}
