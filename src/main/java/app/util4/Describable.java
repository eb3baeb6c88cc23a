/*
 * Contract for objects that can report a text description of themselves.
 */
package app.util4;

public interface Describable {
  String getDescription();
}
