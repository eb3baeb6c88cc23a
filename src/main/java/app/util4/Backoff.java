/*
 * Mutable delay generator that counts attempts and asks its BackoffType to turn each attempt
 * number into a delay, with the growth factor fixed at 1.0.
 */
package app.util4;

public final class Backoff {
  public final BackoffType type;
  public final double initialValue;
  public final double maxValue;
  public int count = 0;

  public Backoff(BackoffType type, long initialValue, long maxValue) {
    this.type = type;
    this.initialValue = initialValue;
    this.maxValue = maxValue;
  }

  @Override public boolean equals(Object obj) {
    if (obj instanceof Backoff) {
      Backoff other = (Backoff) obj;
      // Count is part of equality and of hashCode, so calling nextDelay changes both; don't keep
      // an instance in a hash set while using it.
      return other.type == this.type &&
             other.initialValue == this.initialValue &&
             other.maxValue == this.maxValue &&
             other.count == this.count;
    }
    return false;
  }

  @Override public int hashCode() {
    int result = 17;
    result = 31 * result + (type != null ? type.hashCode() : 0);
    result = 31 * result + Double.valueOf(1).hashCode();
    result = 31 * result + Double.valueOf(initialValue).hashCode();
    result = 31 * result + Double.valueOf(maxValue).hashCode();
    result = 31 * result + count;
    return result;
  }

  @Override public String toString() {
    app.core.ToStringBuilder builder = new app.core.ToStringBuilder("Backoff", 26);
    builder.add(type, "type");
    builder.add(1.0, "factor");
    builder.add(initialValue, "initialValue");
    builder.add(maxValue, "maxValue");
    builder.add(count, "count");
    return builder.toString();
  }

  public long nextDelay() {
    // Incremented before computing, so the first call passes attempt 1 and each later call one
    // more.
    count++;
    return (long) type.compute(count, 1.0, initialValue, maxValue);
  }
}
