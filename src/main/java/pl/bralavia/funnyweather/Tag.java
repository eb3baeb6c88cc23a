/*
 * Empty marker interface; implementing it adds a type but no methods.
 */
package pl.bralavia.funnyweather;

public interface Tag {
}
