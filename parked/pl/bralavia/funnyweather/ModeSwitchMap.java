/*
 * Lookup table for switches over ModeSwitch: slots 0, 1 and 2 hold labels 1, 2 and 3, and any
 * further slot stays 0.
 */
package pl.bralavia.funnyweather;

import modes.ModeSwitch;

public abstract class ModeSwitchMap {
    public static final int[] $SwitchMap$modes$ModeSwitch;

    // Maps the enum ordinals to switch labels.
    static {
        int[] map = new int[ModeSwitch.values().length];
        try {
            // Indexes are fixed rather than taken from ordinal(), so ModeSwitch must have at least
            // three constants.
            map[0] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            map[1] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            map[2] = 3;
        } catch (NoSuchFieldError ignored) {
        }
        $SwitchMap$modes$ModeSwitch = map;
    }

}
