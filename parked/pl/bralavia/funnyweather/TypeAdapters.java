package pl.bralavia.funnyweather;

import app.view.FullEnumMap;

import app.weather.bundle.BundleTransform;

public abstract class TypeAdapters {
    /**
     * Built once when the class loads, using LogStatKey and BundleTransform(1).
     */
    public static final FullEnumMap typeAdapter = new FullEnumMap(LogStatKey.class, new BundleTransform(1));
}
