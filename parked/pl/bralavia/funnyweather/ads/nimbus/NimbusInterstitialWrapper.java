/*
 * Adapts a Nimbus custom interstitial event to the app's InterstitialAd interface. load queues an
 * InterstitialLoadTask through ParcelHelper unless an ad is already loaded, and show queues
 * showInterstitial through ParcelHelper and clears the loaded flag. The eventListener callbacks
 * set or clear loaded and forward each event to the AdListener when one is set.
 */
package pl.bralavia.funnyweather.ads.nimbus;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.adsbynimbus.NimbusError;
import com.adsbynimbus.google.NimbusActivityCustomEvent;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;

import java.util.Collections;
import java.util.Date;
import java.util.Set;

import pl.bralavia.funnyweather.ads.AdExceptionWrapper;
import pl.bralavia.funnyweather.advertising.AdListener;
import pl.bralavia.funnyweather.advertising.InterstitialAd;
import pl.bralavia.funnyweather.loading.InterstitialLoadTask;
import pl.bralavia.funnyweather.util.ParcelHelper;

public final class NimbusInterstitialWrapper implements InterstitialAd {
    public final NimbusActivityCustomEvent nimbusEvent;
    public final String adUnitId;

    /**
     * Set true only by the Ę callback; cleared by show and by every other callback.
     */
    public boolean loaded;
    public AdListener listener;

    public NimbusInterstitialWrapper(String adUnitId) {
        this.adUnitId = adUnitId;
        this.nimbusEvent = new NimbusCustomActivity();
    }

    @Override
    public final void setListener(AdListener eventListener) {
        this.listener = eventListener;
    }
    
    @Override
    public final boolean show(Activity activity) throws AdExceptionWrapper {
        // Returns false without showing when nothing is loaded; clearing loaded right after
        // queuing the show makes a second call return false until another load completes.
        if (loaded) {
            ParcelHelper.execute(nimbusEvent::showInterstitial);
            loaded = false;
            return true;
        } else return false;
    }

    @Override
    public final void load(Activity activity) throws AdExceptionWrapper {
        // An ad already loaded is kept rather than requested again.
        if(loaded) return;
        ParcelHelper.execute(new InterstitialLoadTask(this, activity, 0));
    }

    /**
     * Each method returns a fixed empty value: false, an empty set, 0, or the epoch Date.
     */
    public static final class EmptyMediationAdRequest implements MediationAdRequest {

        @Override public final boolean Ú() { return false; }
        @Override public final Set<String> ô() { return Collections.emptySet(); }
        @Override public final int ţ() { return 0; }
        @Override public final boolean Ƿ() { return false; }
        @Override public final Date Ȏ() { return new Date(0L); }
        @Override public final int Ȳ() { return 0; }
    }

    public static class NimbusCustomActivity extends NimbusActivityCustomEvent {
        /**
         * A single handler on the main looper, shared by all instances.
         */
        public static final Handler mainHandler = new Handler(Looper.getMainLooper());
        @Override public void onError(NimbusError e) {
            // Errors are dropped while Ĝ is null; otherwise ErrorDispatchTask handles them on the
            // main thread.
            if(Ĝ == null) return;
            mainHandler.post(new ErrorDispatchTask(this, e));
        }
    }

    /**
     * Each callback updates loaded before checking for a listener, so the flag stays right even
     * with no listener set.
     */
    public final CustomEventInterstitialListener eventListener = new CustomEventInterstitialListener() {
        @Override
        public final void Ę() {
            loaded = true;
            if (listener == null) return;
            listener.onLoaded();
        }

        @Override
        public final void Ú(final int error) {
            loaded = false;
            if (listener == null) return;
            listener.onFailedToLoad(error);
        }

        @Override
        public final void Ȇ(AdError adError) {
            loaded = false;
            if (listener == null) return;
            // Forwards the adError's ŷ field as the failure code.
            listener.onFailedToLoad(adError.ŷ);
        }

        @Override
        public final void ŷ() {
            loaded = false;
            if (listener == null) return;
            listener.onClosed();
        }

        @Override
        public final void ǝ() {
            // Opening also clears loaded, so the same ad is not shown twice.
            loaded = false;
            if (listener == null) return;
            listener.onOpened();
        }

        @Override
        public final void Ƿ() {
            loaded = false;
            if (listener == null) return;
            listener.onClosed();
        }
    };
}
