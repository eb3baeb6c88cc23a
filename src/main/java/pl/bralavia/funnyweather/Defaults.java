/*
 * Holds the object that LocaleHelper.lock referred to when this class was initialized.
 */
package pl.bralavia.funnyweather;

public abstract class Defaults {
    public static final Object PLACEHOLDER = LocaleHelper.lock;

}
