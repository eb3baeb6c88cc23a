/*
 * Stateless singleton function that always returns Boolean.FALSE; any two instances compare equal
 * and share one fixed hash code.
 */
package app.util4;

import kotlin.jvm.functions.Function0;

public final class FalseSupplier implements Function0<Boolean> {
    public static final FalseSupplier INSTANCE = new FalseSupplier();
    public Boolean invoke() {
        return Boolean.FALSE;
    }

    public String toString() {
        return "FALSE";
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        else return o instanceof FalseSupplier;
    }

    public int hashCode() {
        return 98992804;
    }
}
