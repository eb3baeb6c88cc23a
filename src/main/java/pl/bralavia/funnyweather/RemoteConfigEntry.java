/*
 * Contract for a keyed config value with a cached read and a subscription taking a flag and a
 * callback.
 */
package pl.bralavia.funnyweather;

import kotlin.jvm.functions.Function1;

public interface RemoteConfigEntry {
    Object getCachedValue();

    String getKey();

    void subscribe(boolean z, Function1 function1);
}
