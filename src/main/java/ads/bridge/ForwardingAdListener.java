/*
 * Relays Google Mobile Ads SDK callbacks to one of two receivers, chosen by kind. With kind 0,
 * lifecycle events go to an AdListener2 held in target, and load failures are also sent to
 * ErrorReporter, labelled from the AdRequestInfo held in listener. With other kinds, most events
 * are cast through to the MediationNativeListener in listener, with target passed as the
 * AbstractAdViewAdapter. A loaded NativeAd is first copied into a UnifiedNativeAdMapper. Both
 * Objects are fixed at construction, so their runtime types must match kind or the casts fail.
 */
package ads.bridge;

import com.google.ads.mediation.AbstractAdViewAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.mediation.MediationNativeListener;
import com.google.android.gms.ads.mediation.UnifiedNativeAdMapper;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeCustomFormatAd;

import app.ads.AdError2;
import app.ads.AdListener2;
import reporting.ErrorReporter;
import logging.LogLevel;

public class ForwardingAdListener extends AdListener implements NativeAd.OnNativeAdLoadedListener,
        NativeCustomFormatAd.OnCustomFormatAdLoadedListener, NativeCustomFormatAd.OnCustomClickListener {
    /**
     * For kind 0, only onAdFailedToLoad reads this, as an AdRequestInfo. For every other kind it
     * is cast to MediationNativeListener.
     */
    public final Object listener;
    /**
     * For kind 0 this is an AdListener2 that may be null, and a null drops the event. Otherwise it
     * is cast to AbstractAdViewAdapter and passed as the adapter argument.
     */
    public final Object target;
    // 0 reports to the app's AdListener2, any other value forwards to a MediationNativeListener
    public final int kind;

    public ForwardingAdListener(int kind, Object target, Object listener) {
        this.kind = kind;
        this.target = target;
        this.listener = listener;
    }

    /**
     * This method, onCustomFormatAdLoaded and onNativeAdLoaded cast listener without checking kind, so they need a
     * MediationNativeListener. With kind 0 they throw ClassCastException.
     */
    @Override
    public void onCustomClick(NativeCustomFormatAd ad, String message) {
        ((MediationNativeListener) this.listener).onCustomClick((AbstractAdViewAdapter) this.target, ad, message);
    }

    @Override
    public void onCustomFormatAdLoaded(NativeCustomFormatAd ad) {
        ((MediationNativeListener) this.listener).onCustomFormatAdLoaded((AbstractAdViewAdapter) this.target, ad);
    }

    @Override
    public final void onAdClicked() {
        // With kind 0 and a null target, the click is ignored. Any other kind casts both fields
        // unconditionally.
        switch (kind) {
            case 0:
                AdListener2 adListener2 = (AdListener2) this.target;
                if (adListener2 != null) {
                    adListener2.onAdClicked();
                }
                break;
            default:
                ((MediationNativeListener) this.listener).onAdClicked((AbstractAdViewAdapter) this.target);
                return;
        }
    }

    @Override
    public final void onAdClosed() {
        switch (kind) {
            case 0:
                AdListener2 adListener2 = (AdListener2) this.target;
                if (adListener2 != null) {
                    adListener2.onAdClosed();
                    return;
                }
                break;
            default:
                ((MediationNativeListener) this.listener).onAdClosed((AbstractAdViewAdapter) this.target);
                return;
        }
    }

    @Override
    public final void onAdFailedToLoad(LoadAdError loadAdError) {
        // For kind 0 the failure is reported before target is null-checked, so it is logged even
        // when no AdListener2 is attached.
        switch (kind) {
            case 0:
                LogLevel logLevel = LogLevel.AD_FAILED_TO_LOAD;
                // With kind 0, listener must implement AdRequestInfo or this cast throws. Its
                // format and unit id label the report.
                AdRequestInfo info = (AdRequestInfo) this.listener;
                String adFormat = info.getAdFormat();
                // Produces text such as "onAdFailedToLoad (<unit id>): " followed by the
                // LoadAdError's string form.
                String message = "onAdFailedToLoad (" + info.getAdUnitId() + "): " + loadAdError;
                ErrorReporter.report(logLevel, adFormat, message, null, false);

                AdListener2 adListener2 = (AdListener2) this.target;
                if (adListener2 != null) {
                    // map the SDK error code onto the app's error type
                    int errorCode = loadAdError.getCode();
                    AdError2 adError2 = AdError2.UNKNOWN;
                    // i selects the mapping bucket. It stays 0 for code 0 and for any unlisted
                    // code, so adError2 keeps INTERNAL_ERR or UNKNOWN respectively.
                    int i = 0;
                    if (errorCode != 0) {
                        if (errorCode == 1) {
                            i = 1;
                        } else if (errorCode == 2) {
                            i = 2;
                        } else if (errorCode == 3) {
                            i = 3;
                        } else if (errorCode == 8) {
                            i = 4;
                        } else if (errorCode == 9) {
                            i = 5;
                        } else if (errorCode == 11) {
                            i = 6;
                        }
                    } else {
                        adError2 = AdError2.INTERNAL_ERR;
                    }
                    // Example: code 8 sets i to 4, giving INVALID_REQUEST. Code 9 gives NO_FILL.
                    // An unlisted code such as 5 keeps i at 0 and exits through the early return
                    // with UNKNOWN.
                    switch (i) {
                        case 0:
                        default:
                            adListener2.onAdFailed(adError2);
                            return;
                        case 1:
                            adError2 = AdError2.INVALID_REQUEST;
                            break;
                        case 2:
                            adError2 = AdError2.NETWORK_ERR;
                            break;
                        case 3:
                            adError2 = AdError2.NO_FILL;
                            break;
                        case 4:
                            adError2 = AdError2.INVALID_REQUEST;
                            break;
                        case 5:
                            adError2 = AdError2.NO_FILL;
                            break;
                        case 6:
                            adError2 = AdError2.INVALID_REQUEST;
                            break;
                    }
                    adListener2.onAdFailed(adError2);
                }
                return;
            // Non-zero kinds pass the raw LoadAdError on without any ErrorReporter call.
            default:
                ((MediationNativeListener) this.listener).onAdFailedToLoad((AbstractAdViewAdapter) this.target, loadAdError);
                return;
        }
    }

    @Override
    public final void onAdImpression() {
        switch (kind) {
            case 0:
                AdListener2 adListener2 = (AdListener2) this.target;
                if (adListener2 != null) {
                    adListener2.onAdImpression();
                    return;
                }
                break;
            default:
                ((MediationNativeListener) this.listener).onAdImpression((AbstractAdViewAdapter) this.target);
                return;
        }
    }

    @Override
    public void onAdLoaded() {
        // Only kind 0 reacts here. Other kinds reach MediationNativeListener.onAdLoaded only
        // through onNativeAdLoaded(NativeAd), which supplies a mapper.
        switch (kind) {
            // A null target means the successful load goes unnoticed.
            case 0:
                AdListener2 adListener2 = (AdListener2) this.target;
                if (adListener2 != null) {
                    adListener2.onAdLoaded();
                    return;
                }
                break;
        }
    }

    @Override
    public void onAdOpened() {
        // Only kind 1 forwards. Kind 0 and every other value fall through to the superclass, so an
        // AdListener2 never learns of opens.
        switch (kind) {
            case 1:
                ((MediationNativeListener) this.listener).onAdOpened((AbstractAdViewAdapter) this.target);
                return;
            default:
                super.onAdOpened();
                return;
        }
    }

    @Override
    public void onNativeAdLoaded(NativeAd nativeAd) {
        // Every mapper field is filled before the listener receives it. Impression recording and
        // click handling are overridden unconditionally.
        UnifiedNativeAdMapper mapper = new UnifiedNativeAdMapper();
        // Each field is copied one-to-one from the loaded NativeAd. The completed mapper, not the
        // NativeAd itself, is what the mediation listener receives as the loaded ad.
        mapper.setHeadline(nativeAd.getHeadline());
        mapper.setImages(nativeAd.getImages());
        mapper.setBody(nativeAd.getBody());
        mapper.setIcon(nativeAd.getIcon());
        mapper.setCallToAction(nativeAd.getCallToAction());
        mapper.setAdvertiser(nativeAd.getAdvertiser());
        mapper.setStarRating(nativeAd.getStarRating());
        mapper.setStore(nativeAd.getStore());
        mapper.setPrice(nativeAd.getPrice());
        mapper.setExtras(nativeAd.getExtras());
        mapper.setOverrideImpressionRecording(true);
        mapper.setOverrideClickHandling(true);
        mapper.setMediaContent(nativeAd.getMediaContent());
        ((MediationNativeListener) this.listener).onAdLoaded((AbstractAdViewAdapter) this.target, mapper);
    }

    private final void noOp() {
    }
}
