/*
 * What a dialog reads for its title, message, cancelability and input listener.
 */
package app.dialog;

public interface DialogSpec {
    String getTitle();
    OnInputSubmitListener getInputListener();
    String getMessage();
    boolean isCancelable();
}
