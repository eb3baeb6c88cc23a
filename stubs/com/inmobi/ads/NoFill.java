// Stand-in for the InMobi Ads SDK 10.x (not served here): initialisation completes without error,
// but no ad is ever loaded; every load ends in onAdLoadFailed with status NO_FILL.
package com.inmobi.ads;

import android.os.Handler;
import android.os.Looper;

/** Posts the failure every stand-in load ends with. */
final class NoFill {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private NoFill() {}

    static void post(Runnable r) { MAIN.post(r); }

    static InMobiAdRequestStatus status() {
        return new InMobiAdRequestStatus(InMobiAdRequestStatus.StatusCode.NO_FILL);
    }
}
