/*
 * Rewarded ad kind keyed "rewarded"; instances are interchangeable in equality and hashing, while
 * toString gives "REWARDED" and getDescription gives the lower-case key.
 */
package pl.bralavia.funnyweather;

public final class AdTypeRewarded extends AdType {
    public static final AdTypeRewarded REWARDED = new AdTypeRewarded("rewarded");

    public AdTypeRewarded(String str) {
        super(str);
    }

    @Override
    public final boolean equals(Object obj) {
        return this == obj || (obj instanceof AdTypeRewarded);
    }

    @Override
    public final int hashCode() {
        return -508584250;
    }

    @Override
    public final String toString() {
        return "REWARDED";
    }
}
