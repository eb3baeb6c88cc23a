/*
 * Firebase Cloud Messaging service. When an incoming message's data holds a CONFIG_STATE key, it
 * marks the cached config as stale and asks AppPrefs for a refresh. The overridden Ȏ() hook
 * subscribes the app's FirebaseMessaging instance to the LFRC_RT topic.
 */
package pl.bralavia.funnyweather.b;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import pl.bralavia.funnyweather.AppPrefs;
import pl.bralavia.funnyweather.core.FirebaseProvider;
import pl.bralavia.funnyweather.logging.LLog;
import pl.bralavia.funnyweather.messaging.TopicSubscription;
import pl.bralavia.funnyweather.support.PreferenceScope;

public class LFCMService extends FirebaseMessagingService {
    public static final int DEFAULT_FLAGS = 0;

    @Override
    public final void onMessageReceived(final RemoteMessage remoteMessage) {
        LLog.debug("LFCMService", "onMessageReceived: " + remoteMessage.getData());
        final Map<String, String> data = remoteMessage.getData();
        // Only the presence of the key matters. Its value is never read, and any other message is
        // just logged.
        if (data.containsKey("CONFIG_STATE")) {
            // CFG_STALE goes into the private "nopersist" preferences file before AppPrefs.refresh
            // is called with the CLOUD_MESSAGE reason.
            getSharedPreferences("nopersist",
                    MODE_PRIVATE).edit().putBoolean("CFG_STALE", true).apply();
            AppPrefs.refresh(AppPrefs.Reason.CLOUD_MESSAGE);
        }
    }

    @Override
    public final void Ȏ() {
        FirebaseMessaging messaging;
        // The instance is fetched while holding the FirebaseMessaging class lock, so concurrent
        // callers of this lookup take turns on that lock.
        synchronized (FirebaseMessaging.class) {
            messaging = FirebaseMessaging.getInstance(FirebaseProvider.getApp());
        }
        // Subscribe to the remote config topic
        messaging.ů.ê(new TopicSubscription("LFRC_RT")).Ƿ(PreferenceScope.INSTANCE);
    }
}
