// Stand-in for the InMobi Ads SDK 10.x (not served here): initialisation completes without error,
// but no ad is ever loaded; every load ends in onAdLoadFailed with status NO_FILL.
package com.inmobi.ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.inmobi.ads.listeners.NativeAdEventListener;

public final class InMobiNative {
    private final long placementId;
    private NativeAdEventListener listener;

    public InMobiNative(Context context, long placementId, NativeAdEventListener listener) {
        this.placementId = placementId;
        this.listener = listener;
    }

    public void load() {
        NoFill.post(() -> {
            NativeAdEventListener l = listener;
            if (l != null) l.onAdLoadFailed(this, NoFill.status());
        });
    }

    // No ad content is ever loaded, so every asset is absent.
    public String getAdTitle() { return null; }

    public String getAdDescription() { return null; }

    public String getAdCtaText() { return null; }

    public String getAdIconUrl() { return null; }

    public String getAdLandingPageUrl() { return null; }

    public View getPrimaryViewOfWidth(Context context, View convertView, ViewGroup parent, int width) { return null; }

    public void reportAdClickAndOpenLandingPage() {}

    public void destroy() { listener = null; }
}
