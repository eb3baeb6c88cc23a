/*
 * Callback that receives the builder and one checked flag per item.
 */
package app.dialog;

public interface OnMultiChoiceListener {
    void onMultiChoice(DialogBuilder dialog, boolean[] checkedItems);
}
