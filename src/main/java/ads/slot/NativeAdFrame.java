package ads.slot;

import android.content.Context;
import android.widget.FrameLayout;

/** A network's view that shows native ads in a {@link NativeAdTemplate}. */
public abstract class NativeAdFrame extends FrameLayout {
    public NativeAdFrame(Context context) {
        super(context);
    }

    public abstract NativeAdTemplate getTemplate();

    public void setNativeAd(NativeAd2 nativeAd) {
        getTemplate().showAd(nativeAd);
    }
}
