/*
 * Converts ConsentSettings to and from JSON with Moshi. Reading collects three required strings
 * and an optional boolean in a loop, and records in a bit mask whether the boolean appeared. It
 * then builds the result through a reflectively looked-up constructor cached in a volatile field.
 * Missing strings are reported only after the loop and after that lookup. Writing emits all four
 * fields in a fixed order.
 */
package io.bravovia.consent.models;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;
import com.squareup.moshi.Moshi;

import java.lang.reflect.Constructor;
import java.util.Objects;

import kotlin.Metadata;

import pl.bralavia.funnyweather.json.JsonErrors;
import pl.bralavia.funnyweather.intrinsics.NullChecks;
import pl.bralavia.funnyweather.collections.NoAnnotations;

@Metadata
public final class ConsentSettingsJsonAdapter extends JsonAdapter<ConsentSettings> {
    private final JsonAdapter<String> stringAdapter;
    private final JsonAdapter<Boolean> booleanAdapter;
    private final JsonReader.Options options;
    private volatile Constructor<ConsentSettings> constructorRef;

    public ConsentSettingsJsonAdapter(final Moshi moshi) {
        super();
        NullChecks.checkNotNullParameter(moshi, "moshi");
        // Case numbers in fromJson follow this order: 0 allowText, 1 denyText, 2 message, 3
        // required, and the mask bits use the same positions.
        this.options = JsonReader.Options.of("allowText", "denyText", "message", "required");
        final Class<String> type = String.class;
        final NoAnnotations instance = NoAnnotations.INSTANCE;
        // One String adapter, requested under the name allowText, serves all three text fields.
        this.stringAdapter = moshi.adapter(type, instance, "allowText");
        this.booleanAdapter = moshi.adapter(Boolean.TYPE, instance, "required");
    }

    @Override
    public ConsentSettings fromJson(final JsonReader reader) {
        try {
            NullChecks.checkNotNullParameter(reader, "reader");
            // Holds false until a non-null JSON value replaces it, so an absent key still puts a
            // Boolean in slot 3.
            Boolean required = Boolean.FALSE;
            reader.ǈ();
            // Each cleared bit marks a parameter that was present in the JSON
            int mask0 = -1;
            String allowText = null;
            String denyText = null;
            String message = null;
            while (reader.ǂ()) {
                switch (reader.ƿ(this.options)) {
                    case -1:
                        reader.ƨ();
                        reader.Ǿ();
                        continue;
                    // The three text cases never touch the mask, so bits 0 to 2 stay set in every
                    // mask passed on.
                    case 0: {
                        allowText = this.stringAdapter.fromJson(reader);
                        if (allowText == null) {
                            throw JsonErrors.unexpectedNull("allowText", "allowText", reader);
                        }
                        continue;
                    }
                    case 1: {
                        denyText = this.stringAdapter.fromJson(reader);
                        if (denyText == null) {
                            throw JsonErrors.unexpectedNull("denyText", "denyText", reader);
                        }
                        continue;
                    }
                    case 2: {
                        message = this.stringAdapter.fromJson(reader);
                        if (message == null) {
                            throw JsonErrors.unexpectedNull("message", "message", reader);
                        }
                        continue;
                    }
                    case 3: {
                        final Boolean nullable = this.booleanAdapter.fromJson(reader);
                        if (nullable == null) {
                            throw JsonErrors.unexpectedNull("required", "required", reader);
                        }
                        required = nullable;
                        // 4294967287 is 2^32 minus 9, which casts to -9 and clears only bit 3;
                        // with every key present the mask is -9, and without required it stays -1.
                        mask0 &= (int)4294967287L;
                        continue;
                    }
                    default: {
                        continue;
                    }
                }
            }
            reader.È();
            // Looked up on the first call that gets past the loop, even one that then fails on a
            // missing string; later calls reuse it.
            Constructor<ConsentSettings> localConstructor = this.constructorRef;
            if (localConstructor == null) {
                localConstructor = ConsentSettings.class.getDeclaredConstructor(String.class, String.class, String.class, Boolean.TYPE, Integer.TYPE, JsonErrors.defaultConstructorMarker);
                this.constructorRef = localConstructor;
                NullChecks.checkNotNullExpressionValue((Object)localConstructor, "ConsentSettings::class.j\u2026his.constructorRef = it }");
            }
            final Object[] parameters = new Object[6];
            // Each required string is checked just before it fills its slot, in the order
            // allowText, denyText, message, so the first missing one in that order is reported.
            if (allowText == null) {
                throw JsonErrors.missingProperty("allowText", "allowText", reader);
            }
            parameters[0] = allowText;
            if (denyText == null) {
                throw JsonErrors.missingProperty("denyText", "denyText", reader);
            }
            parameters[1] = denyText;
            if (message == null) {
                throw JsonErrors.missingProperty("message", "message", reader);
            }
            parameters[2] = message;
            // Slot 3 always holds a Boolean, either the parsed value or the initial false, and
            // slot 5 is passed as null.
            parameters[3] = required;
            parameters[4] = mask0;
            parameters[5] = null;
            final Object instance = localConstructor.newInstance(parameters);
            NullChecks.checkNotNullExpressionValue(instance, "localConstructor.newInst\u2026mask0,\n        null\n    )");
            return (ConsentSettings)instance;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public void toJson(final JsonWriter writer, final ConsentSettings nullable) {
        NullChecks.checkNotNullParameter(writer, "writer");
        // Rejects a null value with NullPointerException carrying this message.
        Objects.requireNonNull(nullable, "value was null! Wrap in .nullSafe() to write nullable values.");
        writer.ǈ();
        // Each value goes to its adapter right after the call carrying its JSON name, in the order
        // allowText, denyText, message, required.
        writer.Š("allowText");
        this.stringAdapter.toJson(writer, nullable.getAllowText());
        writer.Š("denyText");
        this.stringAdapter.toJson(writer, nullable.getDenyText());
        writer.Š("message");
        this.stringAdapter.toJson(writer, nullable.getMessage());
        writer.Š("required");
        this.booleanAdapter.toJson(writer, nullable.getRequired());
        writer.Ǝ();
    }

    @Override
    public String toString() {
        NullChecks.checkNotNullExpressionValue("GeneratedJsonAdapter(ConsentSettings)", "StringBuilder(capacity).\u2026builderAction).toString()");
        return "GeneratedJsonAdapter(ConsentSettings)";
    }

    // Rethrows checked reflection exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
