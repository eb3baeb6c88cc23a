package pl.bralavia.funnyweather.wear;

import android.animation.ArgbEvaluator;
import android.animation.TypeEvaluator;

import java.util.Calendar;

/** The dynamic background: a day colour from 6:00 to 20:59, a night colour otherwise. */
final class BackgroundColors {
    static final TypeEvaluator<Object> colorEvaluator = new ArgbEvaluator();

    private BackgroundColors() {
    }

    static int getCurrentColor() {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        return hour >= 6 && hour < 21 ? 0xFF0D47A1 : 0xFF1A237E;
    }
}
