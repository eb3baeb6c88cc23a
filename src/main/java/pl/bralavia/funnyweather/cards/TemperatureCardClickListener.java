package pl.bralavia.funnyweather.cards;

import android.view.View;

/**
 * Holds no state, so every instance behaves the same.
 */
public final class TemperatureCardClickListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        // Only reads TemperatureCard's static state; no other action
        int mode = TemperatureCard.INITIAL_MODE;
    }
}
