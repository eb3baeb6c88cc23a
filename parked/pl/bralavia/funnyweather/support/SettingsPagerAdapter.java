package pl.bralavia.funnyweather.support;

import app.weather.fragments.CurrentWeatherFragment;
import app.weather.fragments.WeekFragment;
import pager.PagerFragmentAdapter;

/**
 * Two pages: position 0 is current weather, and every other position is the week view.
 */
public final class SettingsPagerAdapter extends PagerFragmentAdapter {

    @Override
    public final androidx.fragment.app.j_2 createFragment(int pos) {
        if (pos == 0) {
            return new CurrentWeatherFragment();
        }
        return new WeekFragment();
    }

    @Override
    public final int getItemCount() {
        return 2;
    }

    public SettingsPagerAdapter(androidx.fragment.app.o_2 fragmentManager) {
        super(fragmentManager);
    }
}
