/*
 * Fans lifecycle events out from a NetworkRegistry to its adapters: consent changes go to every
 * adapter the registry lists, start goes to the ready subset and stop goes to the active subset.
 * Each method walks its list in iteration order and calls each adapter directly on the caller's
 * thread. An exception from one adapter ends the loop and skips the adapters after it.
 */
package io.bravovia.extensions;

import android.content.Context;

import io.bravovia.consent.models.ConsentData;
import io.bravovia.networks.NetworkAdapter;
import io.bravovia.networks.NetworkRegistry;

import java.util.Iterator;

import kotlin.Metadata;

import pl.bralavia.funnyweather.intrinsics.NullChecks;

@Metadata
public final class NetworkFactoryKt {
    public static final void notifyConsentChange(NetworkRegistry $this$notifyConsentChange, Context context, ConsentData consent) {
        NullChecks.checkNotNull($this$notifyConsentChange, "$this$notifyConsentChange");
        NullChecks.checkNotNull(context, "context");
        NullChecks.checkNotNull(consent, "consent");
        Iterator it = $this$notifyConsentChange.getAdapters().iterator();
        while (it.hasNext()) {
            ((NetworkAdapter) it.next()).notifyConsentChange(context, consent);
        }
    }

    /**
     * Which adapters count as ready is decided by the registry's getReadyAdapters, not here.
     */
    public static final void startReady(NetworkRegistry $this$startReady, Context context) {
        NullChecks.checkNotNull($this$startReady, "$this$startReady");
        NullChecks.checkNotNull(context, "context");
        Iterator it = $this$startReady.getReadyAdapters().iterator();
        while (it.hasNext()) {
            ((NetworkAdapter) it.next()).start(context);
        }
    }

    /**
     * Only adapters the registry reports as active receive stop.
     */
    public static final void stopAll(NetworkRegistry $this$stopAll, Context context) {
        NullChecks.checkNotNull($this$stopAll, "$this$stopAll");
        NullChecks.checkNotNull(context, "context");
        Iterator it = $this$stopAll.getActiveAdapters().iterator();
        while (it.hasNext()) {
            ((NetworkAdapter) it.next()).stop(context);
        }
    }
}
