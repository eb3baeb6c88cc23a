/*
 * Decides whether a running process entry is the app's main process. A null or empty process name
 * counts as main, as does a name equal to the context's package name. A name made of the package
 * plus a colon suffix returns false.
 */
package io.bravovia.extensions;

import android.app.ActivityManager;
import android.content.Context;

import kotlin.Metadata;

import pl.bralavia.funnyweather.intrinsics.NullChecks;

@Metadata
public final class RunningAppProcessInfoKt {
    public static final boolean isMain(ActivityManager.RunningAppProcessInfo $this$isMain, Context context) {
        NullChecks.checkNotNull($this$isMain, "$this$isMain");
        NullChecks.checkNotNull(context, "context");
        String name = $this$isMain.processName;
        boolean isEmpty = name != null ? name.length() == 0 : true;
        if (isEmpty || NullChecks.areEqual(name, context.getPackageName())) {
            return true;
        }
        return false;
    }
}
