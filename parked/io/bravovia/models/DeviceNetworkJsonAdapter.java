/*
 * Converts a DeviceNetwork value to and from a JSON object with two optional keys, type and vpn.
 * Unlike the other adapters alongside it, fromJson has no null or missing-key checks: an empty
 * object {} yields DeviceNetwork(null, null), and unknown keys are skipped. toJson passes both
 * keys to the writer even when their values are null.
 */
package io.bravovia.models;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;
import com.squareup.moshi.Moshi;

import io.bravovia.net.NetworkType;

import java.io.IOException;
import java.util.Objects;

import kotlin.Metadata;

import pl.bralavia.funnyweather.intrinsics.NullChecks;
import pl.bralavia.funnyweather.collections.NoAnnotations;

@Metadata
public final class DeviceNetworkJsonAdapter extends JsonAdapter<DeviceNetwork> {

    private final JsonReader.Options options;
    /**
     * Resolved from the Moshi instance for NetworkType; fromJson stores whatever it returns, null
     * included.
     */
    private final JsonAdapter<NetworkType> nullableNetworkTypeAdapter;
    /**
     * Requested as a boxed Boolean rather than the primitive boolean used for required flags, so
     * vpn may stay null.
     */
    private final JsonAdapter<Boolean> nullableBooleanAdapter;

    public DeviceNetworkJsonAdapter(final Moshi moshi) {
        NullChecks.checkNotNullParameter(moshi, "moshi");
        options = JsonReader.Options.of("type", "vpn");

        nullableNetworkTypeAdapter = moshi.adapter(NetworkType.class,
            NoAnnotations.INSTANCE, "type");

        nullableBooleanAdapter = moshi.adapter(Boolean.class, NoAnnotations.INSTANCE,
            "vpn");
    }

    @Override
    public DeviceNetwork fromJson(final JsonReader reader) throws IOException {
        NullChecks.checkNotNullParameter(reader, "reader");

        reader.beginObject();

        NetworkType type = null;
        Boolean vpn = null;
        while (reader.hasNext()) {
            // Index 0 is type and 1 is vpn, matching the table order; for {"vpn":true} only case 1
            // runs and type stays null.
            switch (reader.selectName(options)) {
            case -1:
                reader.skipName();
                reader.skipValue();
                break;
            case 0:
                type = nullableNetworkTypeAdapter.fromJson(reader);
                break;
            case 1:
                vpn = nullableBooleanAdapter.fromJson(reader);
                break;
            }
        }
        reader.endObject();
        // There is no validation step: any key that was absent or read as null is passed on as
        // null.
        return new DeviceNetwork(type, vpn);
    }

    @Override
    public void toJson(final JsonWriter writer, final DeviceNetwork value) throws IOException {
        NullChecks.checkNotNullParameter(writer, "writer");
        // A null DeviceNetwork is refused; nullable uses have to go through a nullSafe() wrapper.
        Objects.requireNonNull(value,
            "value was null! Wrap in .nullSafe() to write nullable values.");
        writer.beginObject();
        writer.name("type");
        nullableNetworkTypeAdapter.toJson(writer, value.getType());
        writer.name("vpn");
        nullableBooleanAdapter.toJson(writer, value.getVpn());
        writer.endObject();
    }

    @Override
    public String toString() {
        // The capacity only presizes the buffer; the result is
        // GeneratedJsonAdapter(DeviceNetwork).
        final StringBuilder sb = new StringBuilder(43);
        sb.append("GeneratedJsonAdapter").append('(').append("DeviceNetwork")
            .append(')');
        final String sb2 = sb.toString();
        NullChecks.checkNotNullExpressionValue(sb2, "StringBuilder(capacity).\u2026builderAction).toString()");
        return sb2;
    }
}
