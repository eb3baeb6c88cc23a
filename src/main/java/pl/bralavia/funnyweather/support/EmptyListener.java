/*
 * Marker interface with no members, used only as a type.
 */
package pl.bralavia.funnyweather.support;

public interface EmptyListener {
}
