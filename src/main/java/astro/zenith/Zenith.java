/*
 * A sun zenith angle in degrees that is also Describable.
 */
package astro.zenith;

import app.util4.Describable;

public interface Zenith extends Describable {
    double degrees();
}
