// Stand-in of a Google Mobile Ads SDK internal (not served here): the client's flag registry
// holder. Loads nothing.
package com.google.android.gms.ads.internal.client

import com.google.android.gms.internal.ads.zzbbk

class zzba private constructor() {
    /** Flag values. */
    @JvmField
    val b = zzbbk()

    companion object {
        @JvmField
        val c = zzba()
    }
}
