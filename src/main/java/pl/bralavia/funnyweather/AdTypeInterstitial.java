/*
 * Interstitial ad kind keyed "interstitial"; any two instances compare equal and share a constant
 * hash. toString returns the upper-case name, not the key that getDescription gives.
 */
package pl.bralavia.funnyweather;

public final class AdTypeInterstitial extends AdType {
    public static final AdTypeInterstitial INTERSTITIAL = new AdTypeInterstitial("interstitial");

    public AdTypeInterstitial(String str) {
        super(str);
    }

    @Override
    public final boolean equals(Object obj) {
        return this == obj || (obj instanceof AdTypeInterstitial);
    }

    @Override
    public final int hashCode() {
        return -837052956;
    }

    @Override
    public final String toString() {
        return "INTERSTITIAL";
    }
}
