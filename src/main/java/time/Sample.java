/*
 * Value sample with a duration, a readiness flag and a load call that takes a Kotlin Continuation.
 */
package time;

import kotlin.coroutines.Continuation;
import kotlin.time.Duration;

public interface Sample {
    Duration getDuration();

    Double getValue();

    Object load(Continuation continuation);

    Boolean isReady();
}
