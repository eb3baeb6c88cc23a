/*
 * Native ad kind keyed "native"; equality checks the class only and hashCode is a constant, so a
 * new instance behaves like NATIVE in sets and maps.
 */
package pl.bralavia.funnyweather;

public final class AdTypeNative extends AdType {
    public static final AdTypeNative NATIVE = new AdTypeNative("native");

    public AdTypeNative(String str) {
        super(str);
    }

    @Override
    public final boolean equals(Object obj) {
        return this == obj || (obj instanceof AdTypeNative);
    }

    @Override
    public final int hashCode() {
        return -1374686001;
    }

    @Override
    public final String toString() {
        return "NATIVE";
    }
}
