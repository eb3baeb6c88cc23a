/*
 * Immutable width and height pair with value-based equality, hashing and a readable string form.
 */
package app.util4;

public final class ViewDimensions {
  public final int width;
  public final int height;

  public ViewDimensions(int width, int height) {
    this.width = width;
    this.height = height;
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) return true;

    if (!(other instanceof ViewDimensions)) return false;

    ViewDimensions that = (ViewDimensions) other;
    if (this.width != that.width) return false;
    if (this.height != that.height) return false;

    return true;
  }

  @Override public int hashCode() {
    int result = 0;
    // Starting from 0 this yields 31 * width + height; width 2 and height 3 give 65.
    result = 31 * result + this.width;
    result = 31 * result + this.height;
    return result;
  }

  @Override
  public String toString() {
    // For example, width 2 and height 3 print as ViewDimensions(width=2, height=3).
    return "ViewDimensions(" +
           "width=" + this.width +
           ", height=" + this.height + ")";
  }

  public static final AppUtils utils = AppUtils.INSTANCE;
}
