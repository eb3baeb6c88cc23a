package ads.slot;

import android.content.Context;

/** A {@link NativeAdFrame} that owns its ad and frees it in {@link #destroy()}. */
public abstract class NativeAdView2 extends NativeAdFrame {
    public NativeAdView2(Context context) {
        super(context);
    }

    public void destroy() {
        NativeAdTemplate template = getTemplate();
        NativeAd2 ad = template.getNativeAd();
        template.setNativeAd(null);
        if (ad != null && !ad.isDestroyed()) {
            ad.destroy();
        }
    }
}
