/*
 * Callback for a button click, given the builder and the DialogInterface button id.
 */
package app.dialog;

public interface OnDialogButtonListener {
    void onButtonClick(DialogBuilder dialog, int buttonId);
}
