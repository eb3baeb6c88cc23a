/*
 * Single-method callback through which a whole AppColors set is passed to an implementer.
 */
package app.theme;

public interface ColorSetter {

    void setColors(AppColors colors);
}
