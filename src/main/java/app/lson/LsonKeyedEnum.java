/*
 * Enum contract: description written as key, matchesKey reads it back.
 */
package app.lson;

import app.util4.Describable;

public
interface LsonKeyedEnum
        extends LsonVersioned,
            Describable
{
    @Override
    String getDescription();

    boolean matchesKey(String key);
}
