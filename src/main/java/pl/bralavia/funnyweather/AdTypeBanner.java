/*
 * Banner ad kind keyed "banner"; equality tests only the class, so every AdTypeBanner equals every
 * other and all share one fixed hash.
 */
package pl.bralavia.funnyweather;

public final class AdTypeBanner extends AdType {
    public static final AdTypeBanner BANNER = new AdTypeBanner("banner");

    public AdTypeBanner(String str) {
        super(str);
    }

    @Override
    public final boolean equals(Object obj) {
        return this == obj || (obj instanceof AdTypeBanner);
    }

    @Override
    public final int hashCode() {
        return -1718410268;
    }

    @Override
    public final String toString() {
        return "BANNER";
    }
}
