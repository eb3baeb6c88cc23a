package app.theme;

import app.util4.AppUtils;

import kotlin.jvm.functions.Function0;

public final class AlphaColorLookup implements Function0 {
    public final int kind;
    public final TextInfo source;
    public final PreferenceStore key;

    public AlphaColorLookup(TextInfo source, PreferenceStore key, int kind) {
        this.kind = kind;
        this.source = source;
        this.key = key;
    }

    @Override
    public final Object invoke() {
        // Kind 0 uses factor 0.35 and any other kind uses 1.35. Both apply to the color resolved
        // from key.
        switch (kind) {
            case 0:
                return AppUtils.lightenColor(0.35F, source.resolve(key));
            default:
                return AppUtils.lightenColor(1.35F, source.resolve(key));
        }
    }
}
