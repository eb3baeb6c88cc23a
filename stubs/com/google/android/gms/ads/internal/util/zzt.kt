// Stand-in of a Google Mobile Ads SDK internal (not served here): the SDK's screen state, kept up
// to date by a USER_PRESENT / SCREEN_OFF receiver. Loads nothing.
package com.google.android.gms.ads.internal.util

class zzt {
    /** True once the user unlocked the screen, false after the screen went off. */
    @Volatile
    @JvmField
    var d: Boolean = true
}
