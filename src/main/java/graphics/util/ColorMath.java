/*
 * Static helpers on Android's packed ARGB ints. They composite one colour over another, replace a
 * colour's alpha, and convert CIE XYZ values to a clamped sRGB colour.
 */
package graphics.util;

import android.graphics.Color;

public abstract class ColorMath {
    public static final ThreadLocal scratch = new ThreadLocal();

    public static int blend(int color1, int color2) {
        int alpha2 = Color.alpha(color2);
        int alpha1 = Color.alpha(color1);
        int inverseAlpha1 = 255 - alpha1;
        // Composite alpha a1 + a2·(1 − a1) in 0–255 integer form. Example: both alphas 128 gives
        // 255 − 127·127/255 = 255 − 63 = 192.
        int newAlpha = 255 - (inverseAlpha1 * (255 - alpha2) / 255);
        return Color.argb(newAlpha, blendChannel(Color.red(color1), alpha1, Color.red(color2), alpha2, newAlpha), blendChannel(Color.green(color1), alpha1, Color.green(color2), alpha2, newAlpha), blendChannel(Color.blue(color1), alpha1, Color.blue(color2), alpha2, newAlpha));
    }

    /**
     * Weights color1's channel fully and color2's by what color1 leaves uncovered, then divides by
     * the result alpha. With a1 = 255 this returns c1 exactly.
     */
    public static int blendChannel(int c1, int a1, int c2, int a2, int a) {
        // Two fully transparent inputs give a of 0. Returning 0 avoids dividing by zero.
        if (a == 0) {
            return 0;
        }
        return ((((c1 * a1) * 255) + ((c2 * a2) * (255 - a1))) / (a * 255));
    }

    public static int withAlpha(int color, int alpha) {
        if (alpha < 0 || alpha > 255) {
            throw new IllegalArgumentException("alpha must be between 0 and 255.");
        }
        // 16777215 keeps the low 24 RGB bits, and the shifted alpha replaces the top byte.
        // Example: 0xFF112233 with 128 gives 0x80112233.
        return (color & 16777215) | (alpha << 24);
    }

    public static int xyzToColor(double x1, double y1, double z1) {
        // Standard XYZ-to-linear-sRGB matrix. Inputs are on a 0–100 scale, hence the division by
        // 100.
        double x = ((3.2406d * x1) + ((-1.5372d) * y1) + ((-0.4986d) * z1)) / 100.0d;
        double y = (((-0.9689d) * x1) + (1.8758d * y1) + (0.0415d * z1)) / 100.0d;
        double z = ((0.0557d * x1) + ((-0.204d) * y1) + (z1 * 1.057d)) / 100.0d;

        // linear to sRGB gamma
        double r = x > 0.0031308d ? (Math.pow(x, 0.4166666666666667d) * 1.055d) - 0.055d : 12.92d * x;
        // The exponent is 1/2.4 from the sRGB transfer curve. Values at or below the threshold use
        // the linear segment instead.
        double g = y > 0.0031308d ? (Math.pow(y, 0.4166666666666667d) * 1.055d) - 0.055d : 12.92d * y;
        double b = z > 0.0031308d ? (Math.pow(z, 0.4166666666666667d) * 1.055d) - 0.055d : 12.92d * z;
        int red = (int) Math.round(r * 255.0d);
        int green = (int) Math.round(g * 255.0d);
        int blue = (int) Math.round(b * 255.0d);
        // Out-of-gamut channels are clamped to 0–255. Example: XYZ (0, 0, 0) yields black.
        return Color.rgb(red < 0 ? 0 : Math.min(red, 255), green < 0 ? 0 : Math.min(green, 255), blue < 0 ? 0 : Math.min(blue, 255));
    }
}
