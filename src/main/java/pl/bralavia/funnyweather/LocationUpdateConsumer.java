/*
 * Forwards each non-null LLocation, converted with toLocation, to InMobiSdk.setLocation and skips
 * nulls. It returns Unit at once without suspending, and it holds no state, so one shared INSTANCE
 * can serve every collector.
 */
package pl.bralavia.funnyweather;

import com.inmobi.sdk.InMobiSdk;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.FlowCollector;

import pl.bralavia.funnyweather.llocation.LLocation;

public final class LocationUpdateConsumer implements FlowCollector<LLocation> {
    public static final LocationUpdateConsumer INSTANCE = new LocationUpdateConsumer();

    @Override
    public final Object emit(LLocation lLocation, Continuation<? super Unit> continuation) {
        if (lLocation != null) {
            InMobiSdk.setLocation(lLocation.toLocation());
        }
        return Unit.INSTANCE;
    }
}
