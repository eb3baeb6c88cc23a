// Stand-in of a Google Mobile Ads SDK internal (not served here): the close-button frame of an ad
// overlay. Loads nothing; only the members the app's animator listener touches.
package com.google.android.gms.ads.internal.overlay

import android.content.Context
import android.widget.FrameLayout
import android.widget.ImageButton

/** Frame around the overlay's close button [a]; both are disabled while the overlay animates. */
class zzs(context: Context) : FrameLayout(context) {
    @JvmField
    val a: ImageButton = ImageButton(context)

    init {
        addView(a)
    }
}
