/*
 * Converts ConsentData to and from JSON with Moshi, handing each field to a sub-adapter taken from
 * the Moshi instance at construction. Reading fills up to four locals in a loop and records in a
 * bit mask which optional ones appeared. It then builds the result through a cached reflective
 * constructor that also receives that mask. Writing emits all four fields in a fixed order. The
 * cached constructor is the only state that changes after construction.
 */
package io.bravovia.consent.models;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;
import com.squareup.moshi.Moshi;

import java.lang.reflect.Constructor;
import java.util.Date;
import java.util.Objects;

import kotlin.Metadata;

import pl.bralavia.funnyweather.json.JsonErrors;
import pl.bralavia.funnyweather.intrinsics.NullChecks;
import pl.bralavia.funnyweather.collections.NoAnnotations;

@Metadata
public final class ConsentDataJsonAdapter extends JsonAdapter<ConsentData> {
    private final JsonAdapter<Date> dateAdapter;
    private final JsonAdapter<Boolean> booleanAdapter;
    private final JsonAdapter<String> nullableStringAdapter;
    private final JsonAdapter<ConsentSource> nullableConsentSourceAdapter;
    /**
     * The case numbers in fromJson follow this order: 0 date, 1 granted, 2 iabString, 3 source,
     * and the mask bits use the same positions.
     */
    private final JsonReader.Options options;
    /**
     * Filled by the first fromJson call that reaches construction and reused afterwards; volatile
     * so a value stored by one thread is seen by others.
     */
    private volatile Constructor<ConsentData> constructorRef;

    public ConsentDataJsonAdapter(final Moshi moshi) {
        super();
        NullChecks.checkNotNullParameter(moshi, "moshi");
        this.options = JsonReader.Options.of("date", "granted", "iabString", "source");
        final Class<Date> type = Date.class;
        final NoAnnotations instance = NoAnnotations.INSTANCE;
        this.dateAdapter = moshi.adapter(type, instance, "date");
        this.booleanAdapter = moshi.adapter(Boolean.TYPE, instance, "granted");
        this.nullableStringAdapter = moshi.adapter(String.class, instance, "iabString");
        this.nullableConsentSourceAdapter = moshi.adapter(ConsentSource.class, instance, "source");
    }

    @Override
    public ConsentData fromJson(final JsonReader reader) {
        try {
            NullChecks.checkNotNullParameter(reader, "reader");
            reader.ǈ();
            // Each cleared bit marks a parameter that was present in the JSON
            int mask0 = -1;
            Date date = null;
            Boolean granted = null;
            String iabString = null;
            ConsentSource source = null;
            while (reader.ǂ()) {
                switch (reader.ƿ(this.options)) {
                    case -1:
                        reader.ƨ();
                        reader.Ǿ();
                        continue;
                    case 0: {
                        date = this.dateAdapter.fromJson(reader);
                        if (date == null) {
                            throw JsonErrors.unexpectedNull("date", "date", reader);
                        }
                        // 4294967294 is 2^32 minus 2, which casts to -2 and clears only bit 0, the
                        // date slot; a null date never gets here because of the check above.
                        mask0 &= (int)4294967294L;
                        continue;
                    }
                    // granted clears no bit, so bit 1 stays set in every mask; its absence is
                    // caught after the loop instead.
                    case 1: {
                        granted = this.booleanAdapter.fromJson(reader);
                        if (granted == null) {
                            throw JsonErrors.unexpectedNull("granted", "granted", reader);
                        }
                        continue;
                    }
                    case 2: {
                        // There is no null check here, so an explicit JSON null still clears bit 2
                        // (-1 becomes -5) while an absent key leaves it set; both leave null in
                        // slot 2.
                        iabString = this.nullableStringAdapter.fromJson(reader);
                        mask0 &= (int)4294967291L;
                        continue;
                    }
                    case 3: {
                        source = this.nullableConsentSourceAdapter.fromJson(reader);
                        mask0 &= (int)4294967287L;
                        continue;
                    }
                    default: {
                        continue;
                    }
                }
            }
            reader.È();
            // Two threads may both see null and both do the lookup; either result ends up stored,
            // and later calls skip the lookup.
            Constructor<ConsentData> localConstructor = this.constructorRef;
            if (localConstructor == null) {
                localConstructor = ConsentData.class.getDeclaredConstructor(Date.class, Boolean.TYPE, String.class, ConsentSource.class, Integer.TYPE, JsonErrors.defaultConstructorMarker);
                this.constructorRef = localConstructor;
                NullChecks.checkNotNullExpressionValue((Object)localConstructor, "ConsentData::class.java.\u2026tructorRef =\n        it }");
            }
            // Example: JSON with date, granted and iabString but no source takes the mask from -1
            // to -2 to -6, giving slots {date, granted, iabString, null, -6, null}. A missing date
            // leaves slot 0 null with bit 0 still set.
            final Object[] parameters = new Object[6];
            parameters[0] = date;
            // granted is the one field whose absence aborts reading, and the constructor lookup
            // above has already run by then.
            if (granted != null) {
                parameters[1] = granted;
                parameters[2] = iabString;
                parameters[3] = source;
                parameters[4] = mask0;
                parameters[5] = null;
                final Object instance = localConstructor.newInstance(parameters);
                NullChecks.checkNotNullExpressionValue(instance, "localConstructor.newInst\u2026mask0,\n        null\n    )");
                return (ConsentData)instance;
            }
            throw JsonErrors.missingProperty("granted", "granted", reader);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public void toJson(final JsonWriter writer, final ConsentData nullable) {
        NullChecks.checkNotNullParameter(writer, "writer");
        Objects.requireNonNull(nullable, "value was null! Wrap in .nullSafe() to write nullable values.");
        writer.ǈ();
        // Each value goes to its adapter right after the call carrying its JSON name, in the order
        // date, granted, iabString, source.
        writer.Š("date");
        this.dateAdapter.toJson(writer, nullable.getDate());
        writer.Š("granted");
        this.booleanAdapter.toJson(writer, Boolean.valueOf(nullable.getGranted()));
        writer.Š("iabString");
        this.nullableStringAdapter.toJson(writer, nullable.getIabString());
        writer.Š("source");
        this.nullableConsentSourceAdapter.toJson(writer, nullable.getSource());
        writer.Ǝ();
    }

    @Override
    public String toString() {
        NullChecks.checkNotNullExpressionValue("GeneratedJsonAdapter(ConsentData)", "StringBuilder(capacity).\u2026builderAction).toString()");
        return "GeneratedJsonAdapter(ConsentData)";
    }

    // Rethrows checked reflection exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
