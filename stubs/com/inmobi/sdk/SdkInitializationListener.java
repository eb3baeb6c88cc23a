// Stand-in for the InMobi Ads SDK 10.x (not served here): initialisation completes without error,
// but no ad is ever loaded; every load ends in onAdLoadFailed with status NO_FILL.
package com.inmobi.sdk;

public interface SdkInitializationListener {
    /** error is null when the SDK initialised. */
    void onInitializationComplete(Error error);
}
