/*
 * Marks a WorkConstraints builder as needing a connected network and hands back that same builder,
 * so further builder calls can chain on it.
 */
package io.bravovia.extensions;

import androidx.work.NetworkType;

import kotlin.Metadata;

import pl.bralavia.funnyweather.work.WorkConstraints;
import pl.bralavia.funnyweather.intrinsics.NullChecks;

@Metadata
public final class ConstraintsKt {
    public static final WorkConstraints.Builder setOnlyIfConnected(WorkConstraints.Builder $this$setOnlyIfConnected) {
        NullChecks.checkNotNull($this$setOnlyIfConnected, "$this$setOnlyIfConnected");
        // Overwrites whatever network type was set earlier on this builder.
        $this$setOnlyIfConnected.requiredNetworkType = NetworkType.CONNECTED;
        return $this$setOnlyIfConnected;
    }
}
