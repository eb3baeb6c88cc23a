/*
 * Pair of two final, nullable object references with value equality: equals compares both
 * components with Objects.equals, and hashCode combines the component hashes, counting null as 0.
 */
package util2;

import java.util.Objects;

public final class Pair2 {

    public final Object first;

    public final Object second;

    public Pair2(Object first, Object second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public final boolean equals(Object other) {
        boolean result;
        if (other instanceof Pair2) {
            Pair2 pair = (Pair2)other;
            if (Objects.equals(pair.first, this.first) && Objects.equals(pair.second, this.second)) {
                result = true;
                return result;
            }
        }

        result = false;
        return result;
    }

    @Override
    public final int hashCode() {
        int secondHash = 0;
        Object firstValue = this.first;
        int firstHash;
        if (firstValue == null) {
            firstHash = 0;
        } else {
            firstHash = firstValue.hashCode();
        }

        Object secondValue = this.second;
        if (secondValue != null) {
            secondHash = secondValue.hashCode();
        }

        // XOR is symmetric, so Pair2(a, b) and Pair2(b, a) hash alike though they are not equal,
        // and two equal components give 0.
        return firstHash ^ secondHash;
    }

    @Override
    public final String toString() {
        // Components are separated by one space, and string concatenation prints a null component
        // as "null", for example Pair{1 null}.
        return "Pair{" + this.first + " " + this.second + "}";
    }
}
