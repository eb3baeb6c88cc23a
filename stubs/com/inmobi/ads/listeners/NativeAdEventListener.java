// Stand-in for the InMobi Ads SDK 10.x (not served here): initialisation completes without error,
// but no ad is ever loaded; every load ends in onAdLoadFailed with status NO_FILL.
package com.inmobi.ads.listeners;

import com.inmobi.ads.AdMetaInfo;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiNative;

public abstract class NativeAdEventListener {
    public void onAdLoadSucceeded(InMobiNative ad, AdMetaInfo info) {}

    public void onAdLoadFailed(InMobiNative ad, InMobiAdRequestStatus status) {}

    public void onAdClicked(InMobiNative ad) {}

    public void onAdImpression(InMobiNative ad) {}
}
