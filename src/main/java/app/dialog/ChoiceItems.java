package app.dialog;

/**
 * Represents a set of items presented in the list with a mark next to one of them,
 * indicating the currently selected option.
 */
public final class ChoiceItems extends ChoiceListState {

    public int selectedIndex;

    /**
     * Equality also needs the same selectedIndex, and hashCode mixes it in with factor 31, so
     * equal objects hash alike.
     */
    @Override
    public boolean equals(Object obj) {
        return obj instanceof ChoiceItems
            && super.equals(obj)
            && selectedIndex == ((ChoiceItems) obj).selectedIndex;
    }

    @Override
    public int hashCode() {
        return super.hashCode() * 31 + selectedIndex;
    }

    public ChoiceItems(CharSequence[] items, ListOptionHandler handler, int selectedIndex) {
       super(items, handler, selectedIndex);
    }
}
