/*
 * Two int arrays of attribute ids, holding three and fourteen consecutive values; they are public
 * and mutable, so one write changes them for every reader.
 */
package ui.attrs;

public abstract class AttributeIds {
    public static final int[] attrIds = {
            2130968704, 2130968705, 2130968706
    };
    public static final int[] attrIdsExtra = {
            2130969434, 2130969435, 2130969436, 2130969437, 2130969438, 2130969439, 2130969440, 2130969441, 2130969442, 2130969443, 2130969444, 2130969445, 2130969446, 2130969447
    };
}
