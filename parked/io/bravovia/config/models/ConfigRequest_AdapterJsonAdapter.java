/*
 * Converts ConfigRequest.Adapter values to and from a JSON object with the keys extras, id and
 * version, reading each value through an adapter fetched from Moshi at construction. fromJson
 * scans the keys in any order, skips unknown ones and builds the value only after the object
 * closes. id must be present and non-null, while a missing extras or version, or a null one, is
 * passed on as null.
 */
package io.bravovia.config.models;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;
import com.squareup.moshi.Moshi;

import io.bravovia.models.Extras;

import java.io.IOException;
import java.util.Objects;

import kotlin.Metadata;

import pl.bralavia.funnyweather.intrinsics.NullChecks;
import pl.bralavia.funnyweather.collections.NoAnnotations;
import pl.bralavia.funnyweather.jsonutil.JsonErrors;

@Metadata
public final class ConfigRequest_AdapterJsonAdapter extends JsonAdapter<ConfigRequest.Adapter> {
    private final JsonReader.Options options;
    private final JsonAdapter<Extras> nullableExtrasAdapter;
    private final JsonAdapter<String> stringAdapter;
    /**
     * Separate String adapter for version, whose null results are kept, whereas a null read
     * through stringAdapter for id is rejected.
     */
    private final JsonAdapter<String> nullableStringAdapter;

    public ConfigRequest_AdapterJsonAdapter(Moshi moshi) {
        NullChecks.checkNotNullParameter(moshi, "moshi");
        // Key order fixes the selectName results: 0 for extras, 1 for id, 2 for version, and -1
        // for anything else.
        this.options = JsonReader.Options.of("extras", "id", "version");
        JsonAdapter<Extras> extrasAdapter = moshi.adapter(Extras.class, NoAnnotations.INSTANCE, "extras");
        this.nullableExtrasAdapter = extrasAdapter;
        JsonAdapter<String> idAdapter = moshi.adapter(String.class, NoAnnotations.INSTANCE, "id");
        this.stringAdapter = idAdapter;
        JsonAdapter<String> versionAdapter = moshi.adapter(String.class, NoAnnotations.INSTANCE, "version");
        this.nullableStringAdapter = versionAdapter;
    }

    @Override
    public ConfigRequest.Adapter fromJson(JsonReader jsonReader) throws IOException {
        NullChecks.checkNotNullParameter(jsonReader, "reader");
        jsonReader.beginObject();
        // id still null at the end means the key was absent, because an explicit null fails as
        // soon as it is read.
        Extras extras = null;
        String id = null;
        String version = null;
        while (jsonReader.hasNext()) {
            int selectName = jsonReader.selectName(this.options);
            if (selectName != -1) {
                if (selectName == 0) {
                    // Stored without a null check, so a null result or an absent key leaves extras
                    // null.
                    extras = this.nullableExtrasAdapter.fromJson(jsonReader);
                } else if (selectName == 1) {
                    id = this.stringAdapter.fromJson(jsonReader);
                    if (id == null) {
                        throw JsonErrors.unexpectedNull("id", "id", jsonReader);
                    }
                } else if (selectName == 2) {
                    version = this.nullableStringAdapter.fromJson(jsonReader);
                }
            } else {
                // Unknown keys are skipped together with their values.
                jsonReader.skipName();
                jsonReader.skipValue();
            }
        }
        jsonReader.endObject();
        // Only id is required, and it is checked after endObject; for example, {"version":"1"} is
        // consumed fully and then fails with a missing-property error for id.
        if (id != null) {
            return new ConfigRequest.Adapter(extras, id, version);
        }
        throw JsonErrors.missingProperty("id", "id", jsonReader);
    }

    @Override
    public void toJson(JsonWriter jsonWriter, ConfigRequest.Adapter adapter) throws IOException {
        NullChecks.checkNotNullParameter(jsonWriter, "writer");
        // A null value throws NullPointerException with this message before anything is written.
        Objects.requireNonNull(adapter, "value was null! Wrap in .nullSafe() to write nullable values.");
        jsonWriter.beginObject();
        jsonWriter.name("extras");
        this.nullableExtrasAdapter.toJson(jsonWriter, adapter.getExtras());
        jsonWriter.name("id");
        this.stringAdapter.toJson(jsonWriter, adapter.getId());
        jsonWriter.name("version");
        this.nullableStringAdapter.toJson(jsonWriter, adapter.getVersion());
        jsonWriter.endObject();
    }

    @Override
    public String toString() {
        // Produces the string GeneratedJsonAdapter(ConfigRequest.Adapter); the capacity is only a
        // sizing hint.
        StringBuilder sb = new StringBuilder(44);
        sb.append("GeneratedJsonAdapter(");
        sb.append("ConfigRequest.Adapter");
        sb.append(')');
        String sb2 = sb.toString();
        NullChecks.checkNotNullExpressionValue(sb2, "StringBuilder(capacity).\u2026builderAction).toString()");
        return sb2;
    }
}
