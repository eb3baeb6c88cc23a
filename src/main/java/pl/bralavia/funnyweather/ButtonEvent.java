/*
 * Outcome of a button press, positive or not, with an isOngoing flag that starts true and can be
 * changed later; both fields take part in equality.
 */
package pl.bralavia.funnyweather;

public final class ButtonEvent {
    public final boolean positive;
    public boolean isOngoing;


    public ButtonEvent(boolean z) {
        this.positive = z;
        this.isOngoing = true;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ButtonEvent)) {
            return false;
        }
        ButtonEvent o = (ButtonEvent) other;
        if (this.positive != o.positive) {
            return false;
        }
        return this.isOngoing == o.isOngoing;
    }

    @Override
    public final int hashCode() {
        // Uses the Boolean-style hashes 1231 and 1237: positive true and isOngoing true give 1231
        // * 31 + 1231 = 39392. Because isOngoing is mutable, changing it while the object sits in
        // a hashed collection strands the entry.
        int i = this.positive ? 1231 : 1237;
        return (i * 31) + (this.isOngoing ? 1231 : 1237);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("ButtonEvent(positive=");
        sb.append(this.positive);
        sb.append(", isOngoing=");
        boolean l = this.isOngoing;
        sb.append(l);
        sb.append(")");
        return sb.toString();
    }
}
