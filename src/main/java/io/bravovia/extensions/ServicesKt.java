/*
 * Looks up Android system services by their service name strings and returns each typed manager.
 * The result is null when the lookup gives nothing or gives an object of another class. The
 * instanceof check before each cast means a caller gets null instead of a ClassCastException, so
 * every result must be null-checked.
 */
package io.bravovia.extensions;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import kotlin.Metadata;

import pl.bralavia.funnyweather.intrinsics.NullChecks;

@Metadata
public final class ServicesKt {
    public static final ActivityManager getActivityManager(Context $this$activityManager) {
        NullChecks.checkNotNull($this$activityManager, "$this$activityManager");
        // "activity" is the name held by Context.ACTIVITY_SERVICE; the same name-then-type pattern
        // repeats in each getter below.
        Object service = $this$activityManager.getSystemService("activity");
        return (ActivityManager) (service instanceof ActivityManager ? service : null);
    }

    public static final ConnectivityManager getConnectivityManager(Context $this$connectivityManager) {
        NullChecks.checkNotNull($this$connectivityManager, "$this$connectivityManager");
        Object service = $this$connectivityManager.getSystemService("connectivity");
        return (ConnectivityManager) (service instanceof ConnectivityManager ? service : null);
    }

    public static final LocationManager getLocationManager(Context $this$locationManager) {
        NullChecks.checkNotNull($this$locationManager, "$this$locationManager");
        // Each string must match the framework's service name exactly; a mismatched name or class
        // yields null rather than an error.
        Object service = $this$locationManager.getSystemService("location");
        return (LocationManager) (service instanceof LocationManager ? service : null);
    }

    public static final TelephonyManager getTelephonyManager(Context $this$telephonyManager) {
        NullChecks.checkNotNull($this$telephonyManager, "$this$telephonyManager");
        Object service = $this$telephonyManager.getSystemService("phone");
        return (TelephonyManager) (service instanceof TelephonyManager ? service : null);
    }

    /**
     * TargetApi only tells lint that this method may use level 22 APIs; it adds no runtime version
     * check, so callers decide when this is reached.
     */
    @TargetApi(22)
    public static final UsageStatsManager getUsageStatsManager(Context $this$usageStatsManager) {
        NullChecks.checkNotNull($this$usageStatsManager, "$this$usageStatsManager");
        Object service = $this$usageStatsManager.getSystemService("usagestats");
        return (UsageStatsManager) (service instanceof UsageStatsManager ? service : null);
    }

    public static final WifiManager getWifiManager(Context $this$wifiManager) {
        NullChecks.checkNotNull($this$wifiManager, "$this$wifiManager");
        Object service = $this$wifiManager.getSystemService("wifi");
        return (WifiManager) (service instanceof WifiManager ? service : null);
    }
}
