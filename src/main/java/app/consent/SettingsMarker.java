/*
 * Marker interface with no methods; a type is marked by implementing it.
 */
package app.consent;

public interface SettingsMarker {
}
