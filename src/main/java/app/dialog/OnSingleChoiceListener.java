/*
 * Callback that receives the builder and the index of the chosen item.
 */
package app.dialog;

public interface OnSingleChoiceListener {
    void onSingleChoice(DialogBuilder dialog, int which);
}
