/*
 * Throws IllegalArgumentException at the first null among the given strings. An empty argument
 * list passes, and empty strings count as present.
 */
package io.bravovia.extensions;

import kotlin.Metadata;

import pl.bralavia.funnyweather.intrinsics.NullChecks;

@Metadata
public final class PreconditionsKt {
    public static final void requireNoneNull(String... values) {
        NullChecks.checkNotNull(values, "values");
        int length = values.length;
        int i = 0;
        while (i < length) {
            if (values[i] != null) {
                i++;
            } else {
                throw new IllegalArgumentException("Required value was null.".toString());
            }
        }
    }
}
