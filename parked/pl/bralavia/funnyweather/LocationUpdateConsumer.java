package pl.bralavia.funnyweather;

import com.inmobi.sdk.InMobiSdk;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import pl.bralavia.funnyweather.llocation.LLocation;

public final class LocationUpdateConsumer implements W5.I_2 {
    public static final LocationUpdateConsumer INSTANCE = new LocationUpdateConsumer();

    /**
     * Passes each non-null location to InMobiSdk. A null location is skipped, and Unit is returned
     * in both cases.
     */
    @Override
    public final Object d(Object obj, Continuation continuation) {
        LLocation lLocation = (LLocation) obj;
        if (lLocation != null) {
            InMobiSdk.setLocation(lLocation.toAndroidLocation());
        }
        return Unit.INSTANCE;
    }
}
