/*
 * Pager adapter with two pages: the current weather page first and the week page second.
 */
package pl.bralavia.funnyweather.support;

import app.weather.fragments.CurrentWeatherFragment;
import app.weather.fragments.WeekFragment;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

public final class SettingsPagerAdapter extends FragmentStateAdapter {

    @Override
    @NonNull
    public final Fragment createFragment(int pos) {
        // Position 0 gives the current weather page; any other position, in practice only 1, gives
        // the week page.
        if (pos == 0) {
            return new CurrentWeatherFragment();
        }
        return new WeekFragment();
    }

    @Override
    public final int getItemCount() {
        return 2;
    }

    public SettingsPagerAdapter(@NonNull FragmentActivity activity) {
        super(activity);
    }
}
