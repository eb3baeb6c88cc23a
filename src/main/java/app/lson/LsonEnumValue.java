/*
 * Wraps an enum constant so it can be written to and read from LSON by its key. The first
 * constructor takes a constant and records its enum's constants, and writeTo stores the constant's
 * description under "key". The second constructor reads "key" back and picks the first constant
 * whose matchesKey accepts it, leaving value null if none does. getVersion reads the version from
 * value, or from the first constant when value is null, and returns -1 for an enum with no
 * constants.
 */
package app.lson;

import java.util.Objects;

import org.json.JSONObject;

import pl.bralavia.funnyweather.b.UnreachableStatementError;
import pl.bralavia.funnyweather.lson.LsonException;

import app.futures.support.FutureUtils;

public final class LsonEnumValue
        implements LsonSerializable
{
    public final Enum value;

    public final Enum[] constants;

    public LsonEnumValue(Enum value) {
        this.value = value;

        // getDeclaringClass rather than getClass, so a constant with its own body still yields its
        // enum's constants.
        final Enum[] constants = ((Class<Enum>) value.getDeclaringClass())
                .getEnumConstants();
        if (constants == null) {
            throw new UnreachableStatementError();
        }

        this.constants = constants;
    }

    @Override
    public final JSONObject toJson() {
        return FutureUtils.toJson(this);
    }

    @Override
    public final long getVersion() {
        if (value != null) {
            // The enum must implement LsonVersioned, or this cast throws ClassCastException.
            return ((LsonVersioned) value).getVersion();
        }

        final Enum[] constants = this.constants;

        return constants.length == 0 ?
                -1L : ((LsonVersioned) constants[0]).getVersion();
    }

    @Override
    public final void writeTo(LsonObject lson)
    {
        // A null value fails here with NullPointerException; only the reading constructor can
        // leave it null.
        Objects.requireNonNull(value);
        lson.putValue(
                ((LsonKeyedEnum) value).getDescription(), "key"
        );
    }

    public LsonEnumValue(Class<? extends Enum> cls, LsonObject lson)
    {
        final Enum[] constants = cls.getEnumConstants();
        if (constants == null) {
            throw new UnreachableStatementError();
        }
        this.constants = constants;

        final String key = lson.getStringOrNull("key");

        Enum found = null;
        try {
            for (final Enum entity : constants) {
                // Constants must implement LsonKeyedEnum; a missing or JSON-null key reaches
                // matchesKey as null.
                if (((LsonKeyedEnum) entity).matchesKey(key))
                {
                    found = entity;
                    break;
                }
            }
        } catch (ArrayIndexOutOfBoundsException ex) {
            throw sneakyThrow(new LsonException(ex));
        }

        this.value = found;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
