/*
 * Stateless singleton function that always returns true; instances compare equal by type and share
 * one fixed hash code.
 */
package app.util4;

import kotlin.jvm.functions.Function0;

public final class TrueSupplier implements Function0<Boolean> {
    public static final TrueSupplier INSTANCE = new TrueSupplier();

    public Boolean invoke() {
        return true;
    }

    public String toString() {
        return "TRUE";
    }

    public boolean equals(Object o) {
        if(this == o) return true;
        return o instanceof TrueSupplier;
    }

    public int hashCode() {
        return -1104751667;
    }
}
