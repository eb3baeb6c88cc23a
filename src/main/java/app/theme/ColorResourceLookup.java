/*
 * Maps kind to a fixed color resource id and returns context.getColor of it on each invoke call.
 * Several kinds share an id: 2 and 8 share one, and 4 and 7 share another.
 */
package app.theme;

import android.content.Context;

import kotlin.jvm.functions.Function0;

public final class ColorResourceLookup implements Function0 {
    public final int kind;
    public final Context context;

    public ColorResourceLookup(Context context, int kind) {
        this.kind = kind;
        this.context = context;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0:
                return context.getColor(2131099727);
            case 1:
                return context.getColor(2131099713);
            case 2:
                return context.getColor(2131099805);
            case 3:
                return context.getColor(2131099811);
            case 4:
                return context.getColor(2131099808);
            case 5:
                return context.getColor(2131099804);
            case 6:
                return context.getColor(2131099802);
            case 7:
                return context.getColor(2131099808);
            case 8:
                return context.getColor(2131099805);
            // Any kind outside 0 to 8, including negatives, lands here and gets the same id as
            // kind 5.
            default:
                return context.getColor(2131099804);
        }
    }
}
