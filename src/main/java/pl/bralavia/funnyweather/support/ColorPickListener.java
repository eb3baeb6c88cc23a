/*
 * Callback receiving the colour picked in ColorPickerDialog as one int.
 */
package pl.bralavia.funnyweather.support;

public interface ColorPickListener {
    void onColorSelected(int rgbColor);
}
