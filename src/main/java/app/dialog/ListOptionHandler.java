/*
 * Base for list handlers: a fixed enabled flag plus a setItems hook.
 */
package app.dialog;

public abstract class ListOptionHandler {

    public abstract void setItems(CharSequence[] items);


    public final boolean enabled;

    public ListOptionHandler(boolean enabled) {
        this.enabled = enabled;
    }
}
