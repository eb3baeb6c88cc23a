/*
 * Converts a ClientFeatures value to and from a JSON object with four required boolean keys. The
 * constructor builds the key table and one shared boolean adapter. fromJson walks the object key
 * by key and holds each value in a local. It builds ClientFeatures only after the object is closed
 * and every local has been checked. toJson writes the same four keys in a fixed order, and
 * fromJson accepts them in any order, skips unknown keys and lets a repeated key keep its last
 * value.
 */
package io.bravovia.models;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;
import com.squareup.moshi.Moshi;

import java.io.IOException;
import java.util.Objects;

import kotlin.Metadata;

import pl.bralavia.funnyweather.json.JsonErrors;
import pl.bralavia.funnyweather.intrinsics.NullChecks;
import pl.bralavia.funnyweather.collections.NoAnnotations;

@Metadata
public final class ClientFeaturesJsonAdapter extends JsonAdapter<ClientFeatures> {

    /**
     * Key table for selectName: the position of each name is the case number in fromJson, so
     * reordering or inserting a name here shifts every case below it.
     */
    private final JsonReader.Options options;
    /**
     * One adapter serves all four fields, since each is requested as a primitive boolean and read
     * the same way.
     */
    private final JsonAdapter<Boolean> booleanAdapter;

    public ClientFeaturesJsonAdapter(final Moshi moshi) {
        NullChecks.checkNotNullParameter(moshi, "moshi");
        options = JsonReader.Options.of("androidx", "backgroundLocation", "coarseLocation", "gpsLocation");

        booleanAdapter = moshi.adapter(Boolean.TYPE, NoAnnotations.INSTANCE, "androidx");
    }

    @Override
    public ClientFeatures fromJson(final JsonReader reader) throws IOException {
        NullChecks.checkNotNullParameter(reader, "reader");

        reader.beginObject();

        // Locals start as null so that, after the loop, null means the key never appeared, because
        // a key that reads as null throws inside the loop.
        Boolean androidx = null;
        Boolean backgroundLocation = null;
        Boolean coarseLocation = null;
        Boolean gpsLocation = null;
        while (reader.hasNext()) {
            switch (reader.selectName(options)) {
            // selectName returns -1 for a name not in the table. The name and its whole value,
            // nested arrays or objects included, are skipped so the loop can go on to the next
            // key.
            case -1:
                reader.skipName();
                reader.skipValue();
                break;
            case 0:
                androidx = booleanAdapter.fromJson(reader);
                // Rejects a key that is present but yields null at once, before any later key is
                // read.
                if (androidx == null) {
                    throw JsonErrors.unexpectedNull("androidx", "androidx", reader);
                }
                break;
            case 1:
                backgroundLocation = booleanAdapter.fromJson(reader);
                if (backgroundLocation == null) {
                    throw JsonErrors.unexpectedNull("backgroundLocation", "backgroundLocation",
                        reader);
                }
                break;
            case 2:
                coarseLocation = booleanAdapter.fromJson(reader);
                if (coarseLocation == null) {
                    throw JsonErrors.unexpectedNull("coarseLocation", "coarseLocation", reader);
                }
                break;
            case 3:
                gpsLocation = booleanAdapter.fromJson(reader);
                if (gpsLocation == null) {
                    throw JsonErrors.unexpectedNull("gpsLocation", "gpsLocation", reader);
                }
                break;
            }
        }
        reader.endObject();
        // The required-key checks run after endObject, so a missing key is reported only once the
        // whole object has been read. For
        // {"androidx":true,"gpsLocation":false,"extra":1,"backgroundLocation":true}, selectName
        // gives 0, 3, -1 and 1, and this chain stops at coarseLocation.
        if (androidx == null) {
            throw JsonErrors.missingProperty("androidx", "androidx", reader);
        }
        if (backgroundLocation == null) {
            throw JsonErrors.missingProperty("backgroundLocation", "backgroundLocation", reader);
        }
        if (coarseLocation == null) {
            throw JsonErrors.missingProperty("coarseLocation", "coarseLocation", reader);
        }
        if (gpsLocation == null) {
            throw JsonErrors.missingProperty("gpsLocation", "gpsLocation", reader);
        }
        return new ClientFeatures(androidx, backgroundLocation, coarseLocation,
            gpsLocation);
    }

    @Override
    public void toJson(final JsonWriter writer, final ClientFeatures value) throws IOException {
        NullChecks.checkNotNullParameter(writer, "writer");
        // A null value is refused here; a nullable ClientFeatures has to go through a nullSafe()
        // wrapper so that this method never sees null.
        Objects.requireNonNull(value,
            "value was null! Wrap in .nullSafe() to write nullable values.");
        writer.beginObject();
        writer.name("androidx");
        booleanAdapter.toJson(writer, value.getAndroidx());
        writer.name("backgroundLocation");
        booleanAdapter.toJson(writer, value.getBackgroundLocation());
        writer.name("coarseLocation");
        booleanAdapter.toJson(writer, value.getCoarseLocation());
        writer.name("gpsLocation");
        booleanAdapter.toJson(writer, value.getGpsLocation());
        writer.endObject();
    }

    @Override
    public String toString() {
        // The capacity only presizes the buffer; the method returns
        // GeneratedJsonAdapter(ClientFeatures) whatever that number is.
        final StringBuilder sb = new StringBuilder(43);
        sb.append("GeneratedJsonAdapter").append('(').append("ClientFeatures")
            .append(')');
        final String sb2 = sb.toString();
        NullChecks.checkNotNullExpressionValue(sb2, "StringBuilder(capacity).\u2026builderAction).toString()");
        return sb2;
    }
}
