/*
 * Immutable left/top/right/bottom inset value that converts to and from android.graphics.Insets.
 * It has value equality, and all-zero results share the ZERO instance.
 */
package graphics.util;

import android.graphics.Insets;

public final class Insets2 {
    public static final Insets2 ZERO = new Insets2(0, 0, 0, 0);

    public final int left;
    public final int top;
    public final int right;
    public final int bottom;

    public Insets2(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public static Insets2 of(int left, int top, int right, int bottom) {
        // Any all-zero request returns the shared ZERO. Callers should still compare with equals
        // rather than identity, because the public constructor can create other zero instances.
        return (left == 0 && top == 0 && right == 0 && bottom == 0) ? ZERO : new Insets2(left, top, right, bottom);
    }

    public static Insets2 fromInsets(Insets insets) {
        return of(insets.left, insets.top, insets.right, insets.bottom);
    }

    public static Insets2 max(Insets2 a, Insets2 b) {
        // Takes the larger value edge by edge. Example: (1,5,0,2) and (3,2,0,2) give (3,5,0,2).
        return of(Math.max(a.left, b.left), Math.max(a.top, b.top), Math.max(a.right, b.right), Math.max(a.bottom, b.bottom));
    }

    public final Insets toInsets() {
        int left = this.left;
        int top = this.top;
        int right = this.right;
        return PlatformInsets.of(left, top, right, this.bottom);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Requires the exact same class, so subclass instances never compare equal.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        Insets2 insets = (Insets2) obj;
        if (this.bottom != insets.bottom || this.left != insets.left || this.right != insets.right || this.top != insets.top) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Uses the 31-multiplier polynomial over left, top, right, bottom. Example: (1,2,3,4)
        // hashes to 31810.
        return (((((this.top + (this.left * 31)) * 31) + this.right) * 31) + this.bottom);
    }

    @Override
    public final String toString() {
        return "Insets{left=" + this.left + ", top=" + this.top + ", right=" + this.right + ", bottom=" + this.bottom + "}";
    }
}
