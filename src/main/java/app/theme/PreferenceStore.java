/*
 * Integer lookup by ColorNamer key, with either a fixed default or a lazily computed fallback.
 */
package app.theme;

import kotlin.jvm.functions.Function0;

public interface PreferenceStore {
    int getInt(ColorNamer key, int defaultValue);
    
    int getIntOrCompute(ColorNamer key, Function0 lazy);
}
