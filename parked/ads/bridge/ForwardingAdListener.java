package ads.bridge;

import com.google.ads.mediation.AbstractAdViewAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.formats.zzf;
import com.google.android.gms.ads.formats.zzg;
import com.google.android.gms.ads.formats.zzi;
import com.google.android.gms.ads.mediation.MediationNativeListener;
import com.google.android.gms.ads.mediation.UnifiedNativeAdMapper;
import com.google.android.gms.internal.ads.zzbfy;
import com.google.android.gms.internal.ads.zzbhb;

import app.ads.AdError2;
import app.ads.AdListener2;
import common.ErrorReporter;
import logging.LogLevel;

/**
 * Bridges SDK ad callbacks either to the app's AdListener2 or to a MediationNativeListener, chosen
 * by kind. For kind 0, target is a nullable AdListener2 and listener must implement AdRequestInfo.
 * For any other kind, target must be an AbstractAdViewAdapter and listener a
 * MediationNativeListener.
 */
public class ForwardingAdListener extends AdListener implements zzi, zzg, zzf {
    public final Object listener;
    public final Object target;
    // 0 reports to the app's AdListener2, any other value forwards to a MediationNativeListener
    public final int kind;

    public ForwardingAdListener(int kind, Object target, Object listener) {
        this.kind = kind;
        this.target = target;
        this.listener = listener;
    }

    /**
     * This method, b and Ɋ cast listener without checking kind, so they need a
     * MediationNativeListener. With kind 0 they throw ClassCastException.
     */
    @Override
    public void a(zzbfy ad, String message) {
        ((MediationNativeListener) this.listener).zze((AbstractAdViewAdapter) this.target, ad, message);
    }

    @Override
    public void b(zzbfy ad) {
        ((MediationNativeListener) this.listener).zzd((AbstractAdViewAdapter) this.target, ad);
    }

    @Override
    public final void onAdClicked() {
        switch (kind) {
            case 0:
                // When kind is 0 and no AdListener2 is attached, the event is dropped silently.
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
                    adListener2.onClosed();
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
        switch (kind) {
            case 0:
                // The report is sent before the null check, so load failures are logged even when
                // no AdListener2 is attached.
                LogLevel logLevel = LogLevel.AD_FAILED_TO_LOAD;
                AdRequestInfo info = (AdRequestInfo) this.listener;
                String adFormat = info.getAdFormat();
                String message = "onAdFailedToLoad (" + info.getAdUnitId() + "): " + loadAdError;
                ErrorReporter.report(logLevel, adFormat, message, null, false, 24);

                AdListener2 adListener2 = (AdListener2) this.target;
                if (adListener2 != null) {
                    // map the SDK error code onto the app's error type
                    int errorCode = loadAdError.Ɋ;
                    // Same code table as FullScreenAdCallback. Code 0 gives INTERNAL_ERR; 1, 8 and
                    // 11 give INVALID_REQUEST; 2 gives NETWORK_ERR; 3 and 9 give NO_FILL; anything
                    // else keeps UNKNOWN.
                    AdError2 adError2 = AdError2.UNKNOWN;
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
                    switch (i) {
                        case 0:
                        default:
                            adListener2.onError(adError2);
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
                    adListener2.onError(adError2);
                }
                return;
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
                    adListener2.onImpression();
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
        // through Ɋ(zzbhb), which supplies a mapper.
        switch (kind) {
            case 0:
                AdListener2 adListener2 = (AdListener2) this.target;
                if (adListener2 != null) {
                    adListener2.onLoaded();
                    return;
                }
                break;
        }
    }

    @Override
    public void onAdOpened() {
        // Only kind 1 forwards to the listener. Kind 0 and any kind above 1 fall back to the base
        // AdListener, unlike the other handlers, where every non-zero kind forwards.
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
    public void Ɋ(zzbhb nativeAd) {
        // Every mapper field is filled before the listener receives it. l and m are set to true
        // unconditionally.
        UnifiedNativeAdMapper mapper = new com.google.ads.mediation.A_2();
        mapper.Ɋ = nativeAd.zzh();
        mapper.a = nativeAd.zzk();
        mapper.b = nativeAd.zzf();
        mapper.c = nativeAd.zzb();
        mapper.d = nativeAd.zzg();
        mapper.e = nativeAd.zze();
        mapper.f = nativeAd.zzc();
        mapper.g = nativeAd.zzj();
        mapper.h = nativeAd.zzi();
        mapper.j = nativeAd.zzd();
        mapper.l = true;
        mapper.m = true;
        mapper.i = nativeAd.zza();
        ((MediationNativeListener) this.listener).onAdLoaded((AbstractAdViewAdapter) this.target, mapper);
    }

    private final void noOp() {
    }
}
