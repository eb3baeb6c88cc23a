/*
 * Lookup table for switches over TimeUnit, giving NANOSECONDS through DAYS the labels 1 to 7 in
 * order of increasing unit size; a slot left at 0 has no label.
 */
package pl.bralavia.funnyweather;

import java.util.concurrent.TimeUnit;

public abstract class TimeUnitMap {

    public static final int[] $SwitchMap$java$util$concurrent$TimeUnit;

    // Constants missing at runtime are skipped.
    static {
        int[] map = new int[TimeUnit.values().length];
        try {
            // Slots are chosen by ordinal(), so the table follows TimeUnit's own order:
            // MILLISECONDS has ordinal 2, so map[2] becomes 3.
            map[TimeUnit.NANOSECONDS.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            map[TimeUnit.MICROSECONDS.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            map[TimeUnit.MILLISECONDS.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            map[TimeUnit.SECONDS.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            map[TimeUnit.MINUTES.ordinal()] = 5;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            map[TimeUnit.HOURS.ordinal()] = 6;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            map[TimeUnit.DAYS.ordinal()] = 7;
        } catch (NoSuchFieldError ignored) {
        }
        $SwitchMap$java$util$concurrent$TimeUnit = map;
    }


}
