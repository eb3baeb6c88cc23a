/*
 * Snackbar callback that, on any change and whatever the mask or object, clears the main
 * activity's flag marking the location UI as showing.
 */
package pl.bralavia.funnyweather.support;

import snackbar.LSnackbar;
import snackbar.internal.SnackbarCallback;

public final class MainActivityListener implements SnackbarCallback {

    public final MainActivity activity;

    public MainActivityListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onChanged(int mask, Object obj) {
        LSnackbar snackbar = (LSnackbar) obj;

        activity.locationUiShowing = false;
    }
}
