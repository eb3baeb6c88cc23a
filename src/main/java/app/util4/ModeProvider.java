/*
 * Contract for objects that expose their current mode as an enum value.
 */
package app.util4;

public interface ModeProvider {

    int DEFAULT = 0;

    Enum getMode();
}
