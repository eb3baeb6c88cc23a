/*
 * Runs one of two place picker steps, chosen by kind. Kind 0 shows the search onboarding prompt
 * pointed at the toolbar's search view, until its done flag is set. Any other kind shows the
 * selected place on the map.
 */
package pl.bralavia.funnyweather.support;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import app.theme.AppColors;
import pl.bralavia.funnyweather.shared.R;
import prompt.Prompt;
import app.util2.AppUtils;
import app.util2.BitmapDrawableWrapper;

public final class SearchOnboardingTask implements Runnable {

    public final PlacePickerActivity activity;
    public final int kind;

    public SearchOnboardingTask(final PlacePickerActivity activity, final int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void run() {
        final PlacePickerActivity activity = this.activity;
        switch (kind) {
            case 0: {
                // The done flag is written by PlacePickerCallbacks when the prompt reaches state 3
                // or 6, not here, so each run repeats the prompt until then.
                if (!activity.getPrefs().getBoolean("places_search_onboarding_done", false)) {
                    final AppColors colors = activity.themeDelegate.colors;
                    final int drawerText = colors.drawerText;
                    // If the toolbar child, its first child or the search icon is missing, the
                    // prompt is skipped silently and can appear on a later run.
                    final View child = activity.getToolbar().getChildAt(2);
                    if (child != null) {
                        // the search action view inside the toolbar
                        final View target = ((ViewGroup) child).getChildAt(0);
                        if (target != null) {
                            final Drawable icon = activity.searchMenuItem.getIcon();
                            if (icon != null) {
                                // The menu icon is turned into a bitmap drawable and wrapped for
                                // the prompt.
                                final BitmapDrawableWrapper ico = new BitmapDrawableWrapper(
                                        AppUtils.INSTANCE.toBitmapDrawable(icon, activity.getResources()));
                                final Prompt builder = new Prompt(activity);
                                builder.setTarget(target);
                                builder.setBackgroundColor(app.util4.AppUtils.INSTANCE.scaleAlpha(94.0F, colors.accent));
                                final int primary = R.string.places_search_onboarding_primary;
                                builder.setPrimaryText(activity.getString(primary));
                                builder.setIconDrawable(ico);
                                builder.setPrimaryTextColor(drawerText);
                                builder.setSecondaryTextColor(AppUtils.INSTANCE.adjustBrightnessForContrast(drawerText));
                                // This listener records completion and chains the map onboarding
                                // on the marker.
                                builder.setStateListener(new PlacePickerCallbacks(activity));
                                builder.show();
                            }
                        }
                    }
                }
                return;
            }
            default: {
                activity.displayPlaceOnMap();
                return;
            }
        }
    }
}
