package ads.slot;

import android.graphics.drawable.Drawable;

/** A loaded native ad of any network, with the assets the templates show. */
public interface NativeAd2 {
    /** The network's own ad object (AdMob NativeAd, InMobiNative). */
    Object getRawAd();

    String getTitle();

    String getSubtitle();

    String getDescription();

    String getCtaText();

    /** Star rating 0..5, or null when the ad has none. */
    Double getRating();

    String getAdvertiser();

    Drawable getIcon();

    /** App-store name of an app-install ad; null for networks that do not give one. */
    default String getStore() {
        return null;
    }

    boolean isDestroyed();

    void destroy();
}
