package pl.bralavia.funnyweather.support;

import android.view.MenuItem;

import com.github.mikephil.charting.formatter.ValueFormatter;
import com.google.android.material.navigation.NavigationBarView;
import app.dialog.VoidAction;
import app.util4.AppUtils2;

/**
 * kind selects the axis label format. execute2 finishes the activity for every kind. As the
 * bottom navigation's listener it switches the chart tab.
 */
public final class HourlyCallbacks implements ValueFormatter, VoidAction,
        NavigationBarView.OnItemSelectedListener {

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
                return (int) value  + activity.getPrecipUnit();
            }
            case 1: {
                return AppUtils2.INSTANCE.formatLocalized(1, 1, value)
                        + activity.getWindUnit();
            }
            case 2: {
                return AppUtils2.INSTANCE.formatLocalized(2, 2, value)
                        + activity.getPressureUnit();
            }
            default: {
                // Truncated the same way as kind 0.
                return (int) value + activity.getDistanceUnit();
            }
        }
    }

    @Override
    public boolean onNavigationItemSelected(final MenuItem item) {
        // The tab whose menu id matches the item becomes current and the chart is redrawn for it.
        for (int tab = 0; tab < 5; tab++) {
            if (HourlyActivity.menuIdForTab(tab) == item.getItemId()) {
                activity.setCurrentTab(tab);
                activity.refreshChart();
                return true;
            }
        }
        return false;
    }

    @Override
    public void execute2() {
        activity.finish();
    }
}
