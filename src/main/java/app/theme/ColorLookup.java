/*
 * Deferred color read: invoke returns context.getColor of colorIdA when selectFirst is true and of
 * colorIdB otherwise, boxed as the Function0 result.
 */
package app.theme;

import android.content.Context;

import kotlin.jvm.functions.Function0;

public final class ColorLookup implements Function0 {
    public final int kind;
    public final Context context;
    public final boolean selectFirst;
    public final int colorIdA;
    public final int colorIdB;

    /**
     * Short form: fixes kind at 2 and colorIdB at one set resource id, so only the first id and
     * the flag vary per instance.
     */
    public ColorLookup(int colorIdA, Context context, boolean selectFirst) {
        kind = 2;
        this.context = context;
        this.selectFirst = selectFirst;
        this.colorIdA = colorIdA;
        this.colorIdB = 2131099811;
    }

    @Override
    public final Object invoke() {
        // Each kind branch picks the id in the same way, so kind does not change what invoke
        // returns.
        switch (kind) {
            case 0:
                return context.getColor(selectFirst ? colorIdA : colorIdB);
            case 1:
                return context.getColor(selectFirst ? colorIdA : colorIdB);
            default:
                return context.getColor(selectFirst ? colorIdA : colorIdB);
        }
    }

    /**
     * General form: both ids come from the caller, and kind only chooses the branch in invoke.
     */
    public ColorLookup(Context context, boolean selectFirst, int colorIdA, int colorIdB, int kind) {
        this.kind = kind;
        this.context = context;
        this.selectFirst = selectFirst;
        this.colorIdA = colorIdA;
        this.colorIdB = colorIdB;
    }
}
