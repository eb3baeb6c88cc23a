// Stand-in for the InMobi Ads SDK 10.x (not served here): initialisation completes without error,
// but no ad is ever loaded; every load ends in onAdLoadFailed with status NO_FILL.
package com.inmobi.ads;

import org.json.JSONObject;

public final class AdMetaInfo {
    private final JSONObject bidInfo;

    public AdMetaInfo(JSONObject bidInfo) {
        this.bidInfo = bidInfo == null ? new JSONObject() : bidInfo;
    }

    /** Bid value from the bid info, 0 when absent. */
    public double getBid() { return bidInfo.optDouble("bidValue", 0.0); }
}
