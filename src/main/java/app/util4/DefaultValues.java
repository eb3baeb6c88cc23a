/*
 * Holds a single shared integer constant set to zero.
 */
package app.util4;

public abstract class DefaultValues {
  public static final int ZERO = 0;
}
