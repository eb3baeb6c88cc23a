/*
 * Callback that receives the builder and the text the user entered.
 */
package app.dialog;

public interface OnInputSubmitListener {
    void onTextEntered(DialogBuilder dialog, String input);
}
