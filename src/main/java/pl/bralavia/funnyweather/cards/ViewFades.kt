package pl.bralavia.funnyweather.cards

import android.view.View

/** Makes the view visible and fades it in from transparent over [duration] ms. */
fun View.fadeIn(duration: Long) {
    clearAnimation()
    alpha = 0f
    visibility = View.VISIBLE
    animate().setStartDelay(0).setDuration(duration).setListener(null).alpha(1f).start()
}

/** Fades the view out over [duration] ms; it ends INVISIBLE, so it keeps its layout space. */
fun View.fadeOut(duration: Long) {
    clearAnimation()
    animate().setStartDelay(0).setDuration(duration).setListener(null).alpha(0f)
        .withEndAction { visibility = View.INVISIBLE }
        .start()
}
