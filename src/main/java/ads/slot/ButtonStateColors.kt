/*
 * Pairs the ColorSet for a button's enabled state with the one for its disabled state.
 */
package ads.slot

data class ButtonStateColors(val enabledColors: ColorSet, val disabledColors: ColorSet)
