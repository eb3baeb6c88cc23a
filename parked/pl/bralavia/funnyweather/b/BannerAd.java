/*
 * Wraps a Google Mobile Ads AdView inside a FrameLayout so a banner can be declared in layout XML
 * and driven by its host. The constructor reads the size name and ad unit id from styled
 * attributes, then initialize builds the AdView and adds it as a child. loadNewAd, setAdListener,
 * pause and resume forward to that AdView. If one of these calls throws, it logs and reports the
 * error, drops the child views and builds a fresh AdView with the same size and unit id. destroy
 * tears the view down without rebuilding it.
 */
package pl.bralavia.funnyweather.b;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import pl.bralavia.funnyweather.AppState;
import pl.bralavia.funnyweather.Attrs;
import pl.bralavia.funnyweather.Logger;
import pl.bralavia.funnyweather.release.R;

public class BannerAd extends FrameLayout {
    private final AdSize adSize;
    private final String adUnitId;
    private final AppState appState;

    private AdView adView;

    public BannerAd(Context context, AttributeSet attrs) {
        super(context, attrs);
        appState = AppState.getInstance(context);

        final TypedArray styledAttributes = context.getTheme().obtainStyledAttributes(attrs, Attrs.AdsAttrs, 0, 0);
        try {

            // index 0: ad size name
            String adSize = styledAttributes.getString(0);
            if (adSize != null) {
                // An unrecognised name or a missing attribute falls back to BANNER. For example,
                // "SKYSCRAPER" takes the default branch and yields AdSize.BANNER.
                switch (adSize) {
                    case "BANNER":
                        this.adSize = AdSize.BANNER;
                        break;
                    case "FULL_BANNER":
                        this.adSize = AdSize.FULL_BANNER;
                        break;
                    case "LARGE_BANNER":
                        this.adSize = AdSize.LARGE_BANNER;
                        break;
                    case "MEDIUM_RECTANGLE":
                        this.adSize = AdSize.MEDIUM_RECTANGLE;
                        break;
                    case "LEADERBOARD":
                        this.adSize = AdSize.LEADERBOARD;
                        break;
                    case "SMART_BANNER":
                        this.adSize = AdSize.SMART_BANNER;
                        break;
                    default:
                        this.adSize = AdSize.BANNER;
                }
            } else {
                this.adSize = AdSize.BANNER;
            }

            // index 2: ad unit id
            adUnitId = styledAttributes.getString(2);
        } finally {
            // Recycling in finally releases the TypedArray even if reading throws; by then the
            // values needed later are already held in fields.
            styledAttributes.recycle();
        }

        // adSize and adUnitId must be assigned before this call, because initialize passes both to
        // the new AdView.
        initialize();
    }

    /**
     * Does nothing while adView is null or while the "additional_debugging" preference is true;
     * otherwise it requests a new ad.
     */
    public final void loadNewAd() {
        if (adView != null) {
            if (!PreferenceManager
                    .getDefaultSharedPreferences(getContext())
                    .getBoolean("additional_debugging", false)) {
                try {
                    // AppState must be initialized before its ad request parameter is read into
                    // the builder.
                    appState.ensureInitialized();
                    final AdRequest request = new AdRequest.Builder()
                            .b(appState.getAdRequestParam())
                            .build();

                    adView.loadAd(request);
                } catch (Exception e) {
                    Logger.error("BannerAd", "loadNewAd(): err", e);
                    Logger.report(e);
                    // On any failure the AdView is discarded and replaced, so later calls work on
                    // a fresh view; the replacement does not load an ad here.
                    removeAllViews();
                    initialize();
                }
            }
        }
    }

    public void setAdListener(AdListener listener) {
        if (adView != null) {
            try {
                adView.setAdListener(listener);
            } catch (Exception e) {
                Logger.error("BannerAd", "setAdListener(): err", e);
                Logger.report(e);
                removeAllViews();
                initialize();
            }
        }
    }

    public final void pause() {
        if (adView != null) {
            try {
                adView.pause();
            } catch (Exception e) {
                Logger.error("BannerAd", "pause(): err", e);
                Logger.report(e);
                removeAllViews();
                initialize();
            }
        }
    }

    public final void resume() {
        if (adView != null) {
            try {
                adView.resume();
            } catch (Exception e) {
                Logger.error("BannerAd", "resume(): err", e);
                Logger.report(e);
                removeAllViews();
                initialize();
            }
        }
    }

    /**
     * Unlike the other methods, a failure here does not rebuild the AdView, and the child views
     * are removed whether or not destroy succeeded.
     */
    public final void destroy() {
        if (adView != null) {
            try {
                adView.destroy();
            } catch (Exception e) {
                Logger.error("BannerAd", "destroy(): err", e);
                Logger.report(e);
            }
        }
        removeAllViews();
    }

    /**
     * The AdView is built on the application context, while the background colour is resolved
     * through the view's own context. If construction throws on the first call, adView stays null
     * and each public method except destroy's view removal becomes a no-op.
     */
    private void initialize() {
        try {
            final Context context = getContext();
            adView = new AdView(context.getApplicationContext());
            adView.setBackgroundColor(ContextCompat.getColor(context, R.color.primary));
            adView.setAdSize(adSize);
            adView.setAdUnitId(adUnitId);
            addView(adView);
        } catch (Exception e) {
            Logger.error("BannerAd", "initialize(): err", e);
            Logger.report(e);
        }
    }
}
