/*
 * Holds five public static int arrays, ATTRS_GROUP_1 to ATTRS_GROUP_5, and nothing else; the class
 * is abstract, so it is not instantiated directly and the arrays are reached through the class
 * name.
 */
package app.ui.attrs;

public abstract class ThemeAttrs
{
    public
    static final int[] ATTRS_GROUP_1 = {16843173, 16843551, 16844359, 2130968632, 2130969267};

    public
    static final int[] ATTRS_GROUP_2 = {2130969132, 2130969133, 2130969134, 2130969135, 2130969136, 2130969137,
            2130969138};

    public
    static final int[] ATTRS_GROUP_3 = {16844082, 16844083, 16844095, 16844143, 16844144, 2130969130, 2130969139,
            2130969140, 2130969141, 2130969977};

    public
    static final int[] ATTRS_GROUP_4 = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265,
            16843275, 16844048, 16844049, 16844050, 16844051};

    /**
     * Its first entry is the same as the first entry of ATTRS_GROUP_1.
     */
    public
    static final int[] ATTRS_GROUP_5 = {16843173, 16844052};

}
