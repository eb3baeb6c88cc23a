/*
 * Zenith whose angle is any value the caller supplies. Equality and hashing use the exact double
 * value, so two instances are equal only when their degrees compare equal.
 */
package astro.zenith;

public final class CustomZenith implements Zenith {
    public final double degrees;

    public CustomZenith(double degrees) {
        this.degrees = degrees;
    }

    @Override public double degrees() {
        return degrees;
    }

    @Override
    public final String getDescription() {
        // A fixed code that is the same for every instance, whatever its degrees.
        return "cstmv";
    }

    @Override
    public final boolean equals(Object object) {
        boolean result;
        if (this == object) {
            result = true;
        } else if (object instanceof CustomZenith) {
            // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0. This
            // differs from ==.
            if (Double.compare(this.degrees, ((CustomZenith) object).degrees) == 0) {
                result = true;
            } else {
                result = false;
            }
        } else {
            result = false;
        }
        return result;
    }

    @Override
    public final int hashCode() {
        long longBits = Double.doubleToLongBits(this.degrees);
        // Folds the 64 bits into an int the same way Double.hashCode does. This stays consistent
        // with equals, because Double.compare treats two values as equal exactly when their bit
        // patterns match.
        return (int) (longBits ^ (longBits >>> 32));
    }

    @Override
    public final String toString() {
        return "CustomZenith(degrees=" + this.degrees + ")";
    }
}
