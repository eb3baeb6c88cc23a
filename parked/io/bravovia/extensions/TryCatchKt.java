/*
 * Runs a supplied action and turns any Throwable it throws, Errors included, into a fallback: an
 * empty list, a handler's result, a default, null, a pair holding the exception, or a false flag.
 * None of these methods rethrows. The cause of a failure is lost except in tryCatch and tryPair.
 */
package io.bravovia.extensions;

import java.util.List;

import kotlin.Metadata;

import pl.bralavia.funnyweather.intrinsics.NullChecks;
import pl.bralavia.funnyweather.base.Unit;
import pl.bralavia.funnyweather.collections.EmptyList;
import pl.bralavia.funnyweather.functions.Function1;

@Metadata
public final class TryCatchKt {
    public static final <T> List<T> tryOrEmpty(pl.bralavia.funnyweather.functions.Function0<? extends List<? extends T>> action) {
        NullChecks.checkNotNull(action, "action");
        List list = null;
        try {
            list = (List) action.invoke();
        } catch (Throwable e) {
        }
        List result = list;
        // Both a thrown exception and a null list yield the shared EmptyList instance.
        return result == null ? EmptyList.INSTANCE : result;
    }

    public static final <T> T tryCatch(pl.bralavia.funnyweather.functions.Function0<? extends T> action, Function1<? super Throwable, ? extends T> errorHandler) {
        NullChecks.checkNotNull(action, "action");
        NullChecks.checkNotNull(errorHandler, "errorHandler");
        try {
            return (T) action.invoke();
        } catch (Throwable th) {
            return errorHandler.invoke(th);
        }
    }

    public static final <T> T tryOrDefault(T defaultValue, pl.bralavia.funnyweather.functions.Function0<? extends T> action) {
        NullChecks.checkNotNull(action, "action");
        try {
            // A null returned by the action replaces the default, so the default survives only
            // when the action throws.
            defaultValue = action.invoke();
        } catch (Throwable th) {
        }
        return defaultValue;
    }

    public static final <T> T tryOrNull(pl.bralavia.funnyweather.functions.Function0<? extends T> action) {
        NullChecks.checkNotNull(action, "action");
        try {
            return (T) action.invoke();
        } catch (Throwable th) {
            return null;
        }
    }

    public static final <T> pl.bralavia.funnyweather.base.Pair<T, Throwable> tryPair(pl.bralavia.funnyweather.functions.Function0<? extends T> action) {
        NullChecks.checkNotNull(action, "action");
        try {
            // Success is marked by a null second element, even when the value itself is also null.
            return new pl.bralavia.funnyweather.base.Pair<>(action.invoke(), null);
        } catch (Throwable th) {
            return new pl.bralavia.funnyweather.base.Pair<>(null, th);
        }
    }

    public static final boolean tryQuietly(pl.bralavia.funnyweather.functions.Function0<Unit> action) {
        boolean success = false;
        NullChecks.checkNotNull(action, "action");
        try {
            action.invoke();
            // Set only after the action returns, so any throw leaves the result false.
            success = true;
        } catch (Throwable th) {
        }
        return success;
    }
}
