/*
 * Action with no arguments and no result, run through execute2.
 */
package app.dialog;

public interface VoidAction {
    void execute2();
}
