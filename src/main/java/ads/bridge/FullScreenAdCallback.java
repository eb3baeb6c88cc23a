/*
 * Passes full-screen ad lifecycle events from the SDK to the AdListener2 found in the owning
 * AdMobInterstitialWrapper's listener field. Each callback reads owner.listener at call time
 * rather than caching it. Each callback does nothing when that field is null. A show failure is
 * mapped to AdError2 with the same code table as RewardedAdLoader.toErrorType.
 */
package ads.bridge;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

import app.ads.AdError2;
import app.ads.AdListener2;

public final class FullScreenAdCallback extends FullScreenContentCallback {

    /**
     * Every callback dereferences this, so it must not be null.
     */
    public final AdMobInterstitialWrapper owner;

    public FullScreenAdCallback(AdMobInterstitialWrapper adLoadTracker) {
        this.owner = adLoadTracker;
    }

    @Override // com.google.android.gms.ads.FullScreenContentCallback
    public final void onAdDismissedFullScreenContent() {
        // The cast requires the owner's listener field to hold an AdListener2 or null.
        AdListener2 adListener2 = (AdListener2) this.owner.listener;
        if (adListener2 != null) {
            adListener2.onAdClosed();
        }
    }

    @Override // com.google.android.gms.ads.FullScreenContentCallback
    public final void onAdFailedToShowFullScreenContent(AdError adError) {
        AdListener2 adListener2 = (AdListener2) this.owner.listener;
        if (adListener2 != null) {
            // map the SDK error code onto the app's error type
            int errorCode = adError.getCode();
            AdError2 adError2 = AdError2.UNKNOWN;
            // i picks the mapping bucket. It remains 0 for code 0 and for unlisted codes, leaving
            // INTERNAL_ERR or UNKNOWN in adError2.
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
            // Example: code 0 exits in case 0 with INTERNAL_ERR, code 2 becomes NETWORK_ERR, code
            // 11 becomes INVALID_REQUEST, and code 7 exits with UNKNOWN.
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
    }

    @Override // com.google.android.gms.ads.FullScreenContentCallback
    public final void onAdImpression() {
        AdListener2 adListener2 = (AdListener2) this.owner.listener;
        if (adListener2 != null) {
            adListener2.onAdImpression();
        }
    }

    @Override // com.google.android.gms.ads.FullScreenContentCallback
    public final void onAdClicked() {
        AdListener2 adListener2 = (AdListener2) this.owner.listener;
        if (adListener2 != null) {
            adListener2.onAdClicked();
        }
    }
}
