package pl.bralavia.funnyweather.support;

import com.github.mikephil.charting.formatter.ValueFormatter;
import app.dialog.VoidAction;
import app.util4.AppUtils2;

/**
 * kind selects the axis label format. execute2 finishes the activity for every kind.
 */
public final class HourlyCallbacks implements ValueFormatter, VoidAction,
        com.google.android.material.navigation.K_2 {

    public final int kind;
    public final HourlyActivity activity;

    public HourlyCallbacks(final HourlyActivity activity, final int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public String format(final float value) {
        final HourlyActivity activity = this.activity;
        switch (kind) {
            case 0: {
                // The cast truncates toward zero, so 2.7 becomes "2" followed by the unit.
                return (int) value  + activity.precipUnit;
            }
            case 1: {
                return AppUtils2.formatLocalized(1, 1, value)
                        + activity.windUnit;
            }
            case 2: {
                return AppUtils2.formatLocalized(2, 2, value)
                        + activity.pressureUnit;
            }
            default: {
                // Truncated the same way as kind 0.
                return (int) value + activity.distanceUnit;
            }
        }
    }

    @Override
    public void execute2() {
        activity.finish();
    }
}
