/*
 * Runnable that does one of three jobs for HourlyActivity, chosen by kind: 0 shows the onboarding
 * snackbar once, 1 shows a wait dialog while weather data is missing, and any other value reports
 * the activity fully drawn.
 */
package pl.bralavia.funnyweather.support;

import android.content.SharedPreferences;

import app.dialog.WaitDialog;
import pl.bralavia.funnyweather.shared.R;

public final class HourlyTask implements Runnable {

    public final HourlyActivity activity;
    public final int kind;

    public HourlyTask(final HourlyActivity activity, final int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void run() {
        final HourlyActivity activity = this.activity;
        switch (kind) {
            case 0: {
                final SharedPreferences pref = activity.getPrefs();
                // The flag defaults to true, so the hint shows on the first run; it is written
                // false right after, so it never shows twice.
                if (pref.getBoolean("onboarding2", true)) {
                    final int onboarding2 = R.string.onboarding2;
                    activity.showSnackbar(-1, activity.getTextRes(onboarding2)).show();
                    pref.edit().putBoolean("onboarding2", false).apply();
                }
                return;
            }
            case 1: {
                if (!activity.hasWeatherData() && activity.getNoWeatherData()) {
                    final WaitDialog dialog = new WaitDialog(activity,
                            new HourlyCallbacks(activity, 4));
                    dialog.setTag("HourlyActivity");
                    dialog.setTitleRes(R.string.fetching_weather);
                    dialog.show();
                    activity.setPendingTask(dialog);
                }
                return;
            }
            default: {
                activity.reportFullyDrawn();
                return;
            }
        }
    }
}
