/*
 * Immutable holder for two int values, with identity-based equality.
 */
package app.util4;

public final class IntPair {
  public final int first;
  public final int second;

  public IntPair(int first, int second) {
    this.first = first;
    this.second = second;
  }
}
