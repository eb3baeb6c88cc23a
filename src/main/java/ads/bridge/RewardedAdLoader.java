/*
 * Starts a rewarded ad load as a Kotlin suspending call and turns SDK AdError values into log text
 * and AdError2 types.
 */
package ads.bridge;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.rewarded.RewardedAd;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.SafeContinuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import app.ads.AdError2;
import app.ads.AdRequestFactory;
import common.MetricKey;
import pl.bralavia.funnyweather.BaseActivity;

public final class RewardedAdLoader extends MetricKey {
    /**
     * Shared instance. The class declares no instance fields of its own.
     */
    public static final RewardedAdLoader INSTANCE = new RewardedAdLoader();

    /**
     * Example: msg "load" with code 3 and message "No fill" gives "load: errorCode=3, errorInfo:No
     * fill " with a trailing space.
     */
    public static String formatErrorMessage(AdError adError, String msg) {
        int errorCode = adError.getCode();
        String cause = adError.getMessage();
        return msg + ": errorCode=" + errorCode + ", errorInfo:" + cause + " ";
    }

    /**
     * 0 maps to INTERNAL_ERR; 1, 8 and 11 to INVALID_REQUEST; 2 to NETWORK_ERR; 3 and 9 to
     * NO_FILL; anything else to UNKNOWN.
     */
    public static AdError2 toErrorType(AdError adError) {
        int errorCode = adError.getCode();
        if (errorCode != 0) {
            if (errorCode == 1 || errorCode == 8 || errorCode == 11) {
                return AdError2.INVALID_REQUEST;
            }
            if (errorCode == 2) {
                return AdError2.NETWORK_ERR;
            }
            if (errorCode != 3 && errorCode != 9) {
                return AdError2.UNKNOWN;
            }
            return AdError2.NO_FILL;
        }
        return AdError2.INTERNAL_ERR;
    }

    @Override
    public final Object loadRewardedAd(BaseActivity baseActivity, Continuation continuation) {
        // getOrThrow returns the result at once if the callback resumes before it is reached, and
        // otherwise returns the suspension marker, so the caller waits for resumption.
        SafeContinuation safeContinuation = new SafeContinuation(IntrinsicsKt.intercepted(continuation));
        RewardedAd.load(baseActivity.getApplicationContext(), "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", AdRequestFactory.create(), new RewardedLoadContinuation(safeContinuation));
        return safeContinuation.getOrThrow();
    }
}
