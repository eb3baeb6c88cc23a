/*
 * Bridges an AppMeasurementSdk for two event origins. registerListener checks the origin with
 * EventValidator and refuses an origin that already holds a map entry. For "fiam" or "clx" it
 * builds a holder carrying the MultiHandler, registers a wrapping listener with the SDK and stores
 * the holder under that origin. logEvent forwards an event only after three EventValidator checks
 * pass, tagging one clx event first. The listeners map is the only state shared between calls.
 */
package app.analytics;

import android.os.Bundle;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.measurement.api.AppMeasurementSdk;

import app.core.MultiHandler;

import results.AnalyticsResult;

import java.util.concurrent.ConcurrentHashMap;

import java.util.HashSet;

import connector.CrashEventHolder;
import connector.CrashListenerRegistration;
import connector.EventParams;
import connector.EventValidator;
import connector.ListenerRegistration;

public final class AnalyticsBridge implements AnalyticsListener {
    /**
     * Volatile so that a write made on one thread is seen by reads on other threads.
     */
    public static volatile AnalyticsBridge instance;
    public final AppMeasurementSdk measurementSdk;
    /**
     * Maps an origin string to its holder; an entry appears only after a successful registration,
     * and that entry is what blocks a second registration for the same origin.
     */
    public final ConcurrentHashMap listeners;

    public AnalyticsBridge(AppMeasurementSdk appMeasurementSdk) {
        Preconditions.checkNotNull(appMeasurementSdk);
        this.measurementSdk = appMeasurementSdk;
        this.listeners = new ConcurrentHashMap();
    }

    @Override
    public final AnalyticsResult registerListener(String str, MultiHandler multiHandler) {
        Object obj;
        boolean isValidOrigin = EventValidator.isValidOrigin(str);
        if (!isValidOrigin) {
            return null;
        }
        // An empty origin skips this duplicate check but matches neither branch below, so it still
        // ends with null.
        if (!str.isEmpty() && this.listeners.containsKey(str) && this.listeners.get(str) != null) {
            return null;
        }
        if ("fiam".equals(str)) {
            EventParams crashEventHolder = new EventParams();
            crashEventHolder.listener = multiHandler;
            ListenerRegistration listenerRegistration = new ListenerRegistration(crashEventHolder);
            this.measurementSdk.registerOnMeasurementEventListener(listenerRegistration);
            crashEventHolder.observed = new HashSet();
            obj = crashEventHolder;
        } else if ("clx".equals(str)) {
            CrashEventHolder crashEventHolder2 = new CrashEventHolder();
            crashEventHolder2.listener = multiHandler;
            this.measurementSdk.registerOnMeasurementEventListener(new CrashListenerRegistration(crashEventHolder2));
            obj = crashEventHolder2;
        } else {
            obj = null;
        }
        // Unknown origins reach here with obj null and get null back, the same result as the
        // refusals above.
        if (obj != null) {
            this.listeners.put(str, obj);
            return new AnalyticsResult(6);
        }
        return null;
    }

    @Override
    public final void logEvent(String str, String str2, Bundle bundle) {
        boolean isValidOrigin = EventValidator.isValidOrigin(str);
        if (!isValidOrigin) {
            return;
        }
        boolean isValidParams = EventValidator.isValidParams(bundle, str2);
        if (!isValidParams) {
            return;
        }
        boolean isValidEvent = EventValidator.isValidEvent(str, str2, bundle);
        if (!isValidEvent) {
            return;
        }
        // Only the clx "_ae" event gets "_r" set to 1, and the caller's Bundle is changed in place
        // before it is forwarded.
        if ("clx".equals(str) && "_ae".equals(str2)) {
            bundle.putLong("_r", 1L);
        }
        this.measurementSdk.logEvent(str, str2, bundle);
    }
}
