// Stand-in for the InMobi Ads SDK 10.x (not served here): initialisation completes without error,
// but no ad is ever loaded; every load ends in onAdLoadFailed with status NO_FILL.
package com.inmobi.unifiedId;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

/** Keeps the pushed user data; no id provider is reachable, so a fetch returns no ids. */
public final class InMobiUnifiedIdService {
    private static volatile InMobiUserDataModel userData;

    private InMobiUnifiedIdService() {}

    public static void push(InMobiUserDataModel data) { userData = data; }

    public static void reset() { userData = null; }

    public static void fetchUnifiedIds(InMobiUnifiedIdInterface callback) {
        new Handler(Looper.getMainLooper()).post(() ->
                callback.onFetchCompleted(null, new Error("No unified id is available")));
    }
}
