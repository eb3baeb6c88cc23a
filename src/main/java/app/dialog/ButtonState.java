/*
 * Immutable pair: a button's enabled flag and its label resource id.
 */
package app.dialog;

public final class ButtonState {
    public final boolean enabled;
    public final int labelResId;

    public ButtonState(boolean enabled, int labelResId) {
        this.enabled = enabled;
        this.labelResId = labelResId;
    }
}
