// Stand-in for the InMobi Ads SDK 10.x (not served here): initialisation completes without error,
// but no ad is ever loaded; every load ends in onAdLoadFailed with status NO_FILL.
package com.inmobi.ads;

import android.content.Context;
import android.widget.RelativeLayout;

import com.inmobi.ads.listeners.BannerAdEventListener;

public class InMobiBanner extends RelativeLayout {
    private final long placementId;
    private BannerAdEventListener listener;
    private int refreshInterval = 60;
    private boolean autoRefresh = true;
    private boolean paused;
    private boolean destroyed;

    public InMobiBanner(Context context, long placementId) {
        super(context);
        this.placementId = placementId;
    }

    public long getPlacementId() { return placementId; }

    public void setListener(BannerAdEventListener listener) { this.listener = listener; }

    public void setRefreshInterval(int seconds) { refreshInterval = seconds; }

    public void setEnableAutoRefresh(boolean enabled) { autoRefresh = enabled; }

    public void load() {
        if (destroyed) return;
        NoFill.post(() -> {
            BannerAdEventListener l = listener;
            if (!destroyed && l != null) l.onAdLoadFailed(this, NoFill.status());
        });
    }

    public void pause() { paused = true; }

    public void resume() { paused = false; }

    public void destroy() {
        destroyed = true;
        listener = null;
        removeAllViews();
    }
}
