// Stand-in for the InMobi Ads SDK 10.x (not served here): initialisation completes without error,
// but no ad is ever loaded; every load ends in onAdLoadFailed with status NO_FILL.
package com.inmobi.ads;

import android.content.Context;

import com.inmobi.ads.listeners.InterstitialAdEventListener;

public final class InMobiInterstitial {
    private final long placementId;
    private final InterstitialAdEventListener listener;

    public InMobiInterstitial(Context context, long placementId, InterstitialAdEventListener listener) {
        this.placementId = placementId;
        this.listener = listener;
    }

    public void load() {
        NoFill.post(() -> listener.onAdLoadFailed(this, NoFill.status()));
    }

    /** Nothing is ever loaded, so there is never anything to show. */
    public boolean isReady() { return false; }

    public void show() {
        NoFill.post(() -> listener.onAdDisplayFailed(this));
    }
}
