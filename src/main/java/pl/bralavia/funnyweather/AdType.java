/*
 * Base type for ad kinds; getDescription returns the constructor's key and is final, so subclasses
 * cannot change it.
 */
package pl.bralavia.funnyweather;

import app.util4.Describable;

public abstract class AdType implements Describable {
    public final String key;

    public AdType(String str) {
        this.key = str;
    }

    @Override
    public final String getDescription() {
        return this.key;
    }
}
