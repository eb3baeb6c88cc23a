// Stand-in for the InMobi Ads SDK 10.x (not served here): initialisation completes without error,
// but no ad is ever loaded; every load ends in onAdLoadFailed with status NO_FILL.
package com.inmobi.sdk;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public final class InMobiSdk {
    public enum LogLevel { NONE, ERROR, DEBUG }

    /** Consent keys of the object given to init and updateGDPRConsent. */
    public static final String IM_GDPR_CONSENT_AVAILABLE = "gdpr_consent_available";
    public static final String IM_GDPR_CONSENT_IAB = "gdpr_consent";

    private static volatile boolean initialized;
    private static volatile LogLevel logLevel = LogLevel.NONE;
    private static volatile Location location;
    private static volatile JSONObject gdprConsent;

    private InMobiSdk() {}

    /** Stores the consent and reports success on the main thread. */
    public static void init(Context context, String accountId, JSONObject consentObject,
            SdkInitializationListener listener) {
        if (accountId == null || accountId.trim().isEmpty()) {
            post(listener, new Error("Account id cannot be null or empty"));
            return;
        }
        gdprConsent = consentObject;
        initialized = true;
        post(listener, null);
    }

    private static void post(SdkInitializationListener listener, Error error) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onInitializationComplete(error));
        }
    }

    public static boolean isSDKInitialized() { return initialized; }

    public static void setLogLevel(LogLevel level) { logLevel = level; }

    public static LogLevel getLogLevel() { return logLevel; }

    public static void setLocation(Location l) { location = l; }

    public static Location getLocation() { return location; }

    public static void updateGDPRConsent(JSONObject consentObject) { gdprConsent = consentObject; }

    public static JSONObject getGDPRConsent() { return gdprConsent; }
}
