/*
 * Picks a color resource by the ThemeManager's isDarkMode value at the moment invoke runs, so each
 * call follows the current mode. Kind 0 uses one pair of ids and any other kind uses a second
 * pair, and the chosen id goes to context.getColor.
 */
package app.theme;

import android.content.Context;

import kotlin.jvm.functions.Function0;

public final class WeatherColorLookup implements Function0 {
    public final int kind;
    public final ThemeManager settings;
    public final Context context;

    public WeatherColorLookup(ThemeManager settings, Context context, int kind) {
        this.kind = kind;
        this.settings = settings;
        this.context = context;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0:
                return context.getColor(settings.isDarkMode() ? 2131099806 : 2131099811);
            default:
                return context.getColor(settings.isDarkMode() ? 2131099803 : 2131099804);
        }
    }
}
