/*
 * Converts a DeviceInfo value to and from a flat JSON object of eleven required keys: nine
 * strings, the boolean emulator and the int osVersion. The constructor builds the key table and
 * three shared adapters, one per value type, and each case in fromJson picks the adapter that
 * matches its field. fromJson reads keys in any order into locals, rejects a present key whose
 * value reads as null straight away, and skips unknown keys. After the object closes, it throws
 * for the first required key that never appeared. toJson writes all eleven keys in the table's
 * order.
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
public final class DeviceInfoJsonAdapter extends JsonAdapter<DeviceInfo> {

    /**
     * Position in this table is the case number in fromJson: country is 0, emulator 2, osVersion 9
     * and timezone 10, so inserting a name anywhere shifts every later case.
     */
    private final JsonReader.Options options;
    /**
     * Shared by all nine string fields.
     */
    private final JsonAdapter<String> stringAdapter;
    /**
     * Primitive boolean adapter, used only for emulator.
     */
    private final JsonAdapter<Boolean> booleanAdapter;
    /**
     * Primitive int adapter, used only for osVersion.
     */
    private final JsonAdapter<Integer> intAdapter;

    public DeviceInfoJsonAdapter(final Moshi moshi) {
        NullChecks.checkNotNullParameter(moshi, "moshi");
        options = JsonReader.Options.of("country", "device", "emulator", "fingerprint",
            "language", "manufacturer", "model", "os", "osRelease",
            "osVersion", "timezone");

        stringAdapter = moshi.adapter(String.class, NoAnnotations.INSTANCE,
            "country");

        booleanAdapter = moshi.adapter(Boolean.TYPE, NoAnnotations.INSTANCE,
            "emulator");

        intAdapter = moshi.adapter(Integer.TYPE, NoAnnotations.INSTANCE,
            "osVersion");
    }

    @Override
    public DeviceInfo fromJson(final JsonReader reader) throws IOException {
        NullChecks.checkNotNullParameter(reader, "reader");

        reader.beginObject();

        // All locals start null; after the loop, null means the key was never seen, because any
        // key read as null throws inside the loop.
        String country = null;
        String device = null;
        // Boxed, like osVersion below, so that null can mark the key as unseen even though the
        // adapter reads a primitive.
        Boolean emulator = null;
        String fingerprint = null;
        String language = null;
        String manufacturer = null;
        String model = null;
        String os = null;
        String osRelease = null;
        Integer osVersion = null;
        String timezone = null;
        while (reader.hasNext()) {
            // selectName matches the next name against the table. For
            // {"os":"x","foo":[1,2],"osVersion":33} it yields 7, -1 and 9, and the foo array is
            // skipped whole.
            switch (reader.selectName(options)) {
            case -1:
                reader.skipName();
                reader.skipValue();
                break;
            // A repeated key overwrites the earlier local, so the last value wins.
            case 0:
                country = stringAdapter.fromJson(reader);
                if (country == null) {
                    throw JsonErrors.unexpectedNull("country", "country", reader);
                }
                break;
            case 1:
                device = stringAdapter.fromJson(reader);
                if (device == null) {
                    throw JsonErrors.unexpectedNull("device", "device", reader);
                }
                break;
            case 2:
                emulator = booleanAdapter.fromJson(reader);
                if (emulator == null) {
                    throw JsonErrors.unexpectedNull("emulator", "emulator", reader);
                }
                break;
            case 3:
                fingerprint = stringAdapter.fromJson(reader);
                if (fingerprint == null) {
                    throw JsonErrors.unexpectedNull("fingerprint", "fingerprint", reader);
                }
                break;
            case 4:
                language = stringAdapter.fromJson(reader);
                if (language == null) {
                    throw JsonErrors.unexpectedNull("language", "language", reader);
                }
                break;
            case 5:
                manufacturer = stringAdapter.fromJson(reader);
                if (manufacturer == null) {
                    throw JsonErrors.unexpectedNull("manufacturer", "manufacturer", reader);
                }
                break;
            case 6:
                model = stringAdapter.fromJson(reader);
                if (model == null) {
                    throw JsonErrors.unexpectedNull("model", "model", reader);
                }
                break;
            case 7:
                os = stringAdapter.fromJson(reader);
                if (os == null) {
                    throw JsonErrors.unexpectedNull("os", "os", reader);
                }
                break;
            case 8:
                osRelease = stringAdapter.fromJson(reader);
                if (osRelease == null) {
                    throw JsonErrors.unexpectedNull("osRelease", "osRelease", reader);
                }
                break;
            case 9:
                osVersion = intAdapter.fromJson(reader);
                if (osVersion == null) {
                    throw JsonErrors.unexpectedNull("osVersion", "osVersion", reader);
                }
                break;
            case 10:
                timezone = stringAdapter.fromJson(reader);
                if (timezone == null) {
                    throw JsonErrors.unexpectedNull("timezone", "timezone", reader);
                }
                break;
            }
        }
        // endObject consumes the closing brace before validation, so a missing-key error comes
        // only after the whole object has been read. The checks follow table order, so an object
        // lacking both device and timezone reports device.
        reader.endObject();
        if (country == null) {
            throw JsonErrors.missingProperty("country", "country", reader);
        }
        if (device == null) {
            throw JsonErrors.missingProperty("device", "device", reader);
        }
        if (emulator == null) {
            throw JsonErrors.missingProperty("emulator", "emulator", reader);
        }
        if (fingerprint == null) {
            throw JsonErrors.missingProperty("fingerprint", "fingerprint", reader);
        }
        if (language == null) {
            throw JsonErrors.missingProperty("language", "language", reader);
        }
        if (manufacturer == null) {
            throw JsonErrors.missingProperty("manufacturer", "manufacturer", reader);
        }
        if (model == null) {
            throw JsonErrors.missingProperty("model", "model", reader);
        }
        if (os == null) {
            throw JsonErrors.missingProperty("os", "os", reader);
        }
        if (osRelease == null) {
            throw JsonErrors.missingProperty("osRelease", "osRelease", reader);
        }
        if (osVersion == null) {
            throw JsonErrors.missingProperty("osVersion", "osVersion", reader);
        }
        if (timezone == null) {
            throw JsonErrors.missingProperty("timezone", "timezone", reader);
        }
        // Arguments are passed in key-table order, and each is non-null here because each was
        // checked above.
        return new DeviceInfo(country, device, emulator, fingerprint, language,
            manufacturer, model, os, osRelease, osVersion, timezone);
    }

    @Override
    public void toJson(final JsonWriter writer, final DeviceInfo value) throws IOException {
        NullChecks.checkNotNullParameter(writer, "writer");
        // A null DeviceInfo is refused; nullable uses have to go through a nullSafe() wrapper.
        Objects.requireNonNull(value,
            "value was null! Wrap in .nullSafe() to write nullable values.");
        // Writes every key in table order, each followed by its value through the matching
        // adapter, so the output holds all eleven keys that fromJson requires.
        writer.beginObject();
        writer.name("country");
        stringAdapter.toJson(writer, value.getCountry());
        writer.name("device");
        stringAdapter.toJson(writer, value.getDevice());
        writer.name("emulator");
        booleanAdapter.toJson(writer, value.getEmulator());
        writer.name("fingerprint");
        stringAdapter.toJson(writer, value.getFingerprint());
        writer.name("language");
        stringAdapter.toJson(writer, value.getLanguage());
        writer.name("manufacturer");
        stringAdapter.toJson(writer, value.getManufacturer());
        writer.name("model");
        stringAdapter.toJson(writer, value.getModel());
        writer.name("os");
        stringAdapter.toJson(writer, value.getOs());
        writer.name("osRelease");
        stringAdapter.toJson(writer, value.getOsRelease());
        writer.name("osVersion");
        intAdapter.toJson(writer, value.getOsVersion());
        writer.name("timezone");
        stringAdapter.toJson(writer, value.getTimezone());
        writer.endObject();
    }

    @Override
    public String toString() {
        // The capacity only presizes the buffer; the result is GeneratedJsonAdapter(DeviceInfo).
        final StringBuilder sb = new StringBuilder(39);
        sb.append("GeneratedJsonAdapter").append('(').append("DeviceInfo")
            .append(')');
        final String sb2 = sb.toString();
        NullChecks.checkNotNullExpressionValue(sb2, "StringBuilder(capacity).\u2026builderAction).toString()");
        return sb2;
    }
}
