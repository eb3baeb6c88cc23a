/*
 * Contract for objects that report a count and compare themselves with another.
 */
package app.util4;

public interface Measurable {
  public int getCount();

  public int compareWith(Measurable sensorData);
}
