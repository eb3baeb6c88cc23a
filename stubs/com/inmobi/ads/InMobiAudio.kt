// Stand-in for the InMobi Ads SDK 10.x audio ad view (not served here): no audio ad is ever
// loaded, and the stand-in SDK creates no such view (private constructor). Only the member the
// app's ActionRunner bucket names: the SDK-internal callback a, which has nothing to act on.
@file:Suppress("UNUSED_PARAMETER")

package com.inmobi.ads

import android.content.Context
import android.widget.FrameLayout

class InMobiAudio private constructor(context: Context) : FrameLayout(context) {
    companion object {
        @JvmStatic fun a(owner: InMobiAudio?) {}
    }
}
