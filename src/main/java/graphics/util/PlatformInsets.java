/*
 * Static passthrough that builds an android.graphics.Insets through Insets.of.
 */
package graphics.util;

import android.graphics.Insets;

public abstract class PlatformInsets {
    public static Insets of(int left, int top, int right, int bottom) {
        return Insets.of(left, top, right, bottom);
    }
}
