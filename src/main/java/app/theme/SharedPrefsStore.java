package app.theme;

import android.content.SharedPreferences;

import kotlin.jvm.functions.Function0;

import pl.bralavia.funnyweather.support.LApplication;

public final class SharedPrefsStore implements PreferenceStore {
    /**
     * Built when the class loads, so LApplication.instance and its (default) prefs must already exist.
     */
    public static final SharedPrefsStore instance = new SharedPrefsStore();
    public final SharedPreferences prefs;

    public SharedPrefsStore() {
        SharedPreferences preferences = LApplication.getInstance().getPrefs();
        prefs = preferences;
    }

    @Override
    public int getInt(ColorNamer key, int defaultValue) {
        // key.key is the SharedPreferences key.
        return prefs.getInt(key.key, defaultValue);
    }

    // A stored value of 0 means "not set", so the fallback supplies the color
    @Override
    public int getIntOrCompute(ColorNamer key, Function0 fallback) {
        int stored = getInt(key, 0);
        if (stored == 0) {
            // The fallback must return a Number, or the cast throws ClassCastException.
            return ((Number) fallback.invoke()).intValue();
        }
        return stored;
    }
}
