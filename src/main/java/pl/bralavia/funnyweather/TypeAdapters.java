package pl.bralavia.funnyweather;

import java.util.concurrent.atomic.AtomicInteger;

import app.view.FullEnumMap;

import app.weather.bundle.BundleTransform;

public abstract class TypeAdapters {
    /**
     * Built once when the class loads, using LogStatKey and BundleTransform(1).
     */
    public static final FullEnumMap typeAdapter = new FullEnumMap(LogStatKey.class, new BundleTransform(1));

    /** Adds delta to the counter of key and returns the new value. */
    public static int addAtomic(LogStatKey key, int delta) {
        return ((AtomicInteger) typeAdapter.get(key)).addAndGet(delta);
    }
}
