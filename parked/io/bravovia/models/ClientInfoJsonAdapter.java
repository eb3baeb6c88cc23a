/*
 * Converts a ClientInfo value to and from a JSON object with six keys. appId, features and the two
 * permission lists are required, while version and versionName may be absent or null. fromJson
 * reads keys in any order into locals and skips unknown keys. After the object closes, it rejects
 * any required key that never appeared. toJson writes all six keys in table order, handing nested
 * values to adapters taken from the Moshi instance, including the one for the features object.
 */
package io.bravovia.models;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.Types;

import java.io.IOException;
import java.util.List;
import java.util.Objects;

import kotlin.Metadata;

import pl.bralavia.funnyweather.json.JsonErrors;
import pl.bralavia.funnyweather.intrinsics.NullChecks;
import pl.bralavia.funnyweather.collections.NoAnnotations;

@Metadata
public final class ClientInfoJsonAdapter extends JsonAdapter<ClientInfo> {

    /**
     * The index of each name here is the case number in fromJson, so changing the order of names
     * changes which field each case fills.
     */
    private final JsonReader.Options options;
    private final JsonAdapter<String> stringAdapter;
    private final JsonAdapter<ClientFeatures> clientFeaturesAdapter;
    private final JsonAdapter<List<String>> listOfStringAdapter;
    private final JsonAdapter<Long> nullableLongAdapter;
    private final JsonAdapter<String> nullableStringAdapter;

    public ClientInfoJsonAdapter(final Moshi moshi) {
        NullChecks.checkNotNullParameter(moshi, "moshi");
        options = JsonReader.Options.of("appId", "features", "permissions",
            "requestedPermissions", "version", "versionName");

        // stringAdapter and nullableStringAdapter are requested the same way, so the split between
        // required appId and optional versionName lies only in the null checks in fromJson.
        stringAdapter = moshi.adapter(String.class, NoAnnotations.INSTANCE,
            "appId");

        clientFeaturesAdapter = moshi.adapter(ClientFeatures.class,
            NoAnnotations.INSTANCE, "features");

        // One List<String> adapter is shared by permissions and requestedPermissions.
        listOfStringAdapter = moshi.adapter(
            Types.newParameterizedType(List.class, String.class),
            NoAnnotations.INSTANCE, "permissions");

        // Requested as a boxed Long; fromJson keeps whatever it returns, null included.
        nullableLongAdapter = moshi.adapter(Long.class, NoAnnotations.INSTANCE,
            "version");

        nullableStringAdapter = moshi.adapter(String.class, NoAnnotations.INSTANCE,
            "versionName");
    }

    @Override
    public ClientInfo fromJson(final JsonReader reader) throws IOException {
        NullChecks.checkNotNullParameter(reader, "reader");

        reader.beginObject();

        String appId = null;
        ClientFeatures features = null;
        List<String> permissions = null;
        List<String> requestedPermissions = null;
        Long version = null;
        String versionName = null;
        while (reader.hasNext()) {
            // A repeated key overwrites the earlier local, so only the last occurrence of each key
            // reaches the constructor.
            switch (reader.selectName(options)) {
            case -1:
                // An unknown name is skipped along with its whole value.
                reader.skipName();
                reader.skipValue();
                break;
            case 0:
                appId = stringAdapter.fromJson(reader);
                if (appId == null) {
                    throw JsonErrors.unexpectedNull("appId", "appId", reader);
                }
                break;
            case 1:
                features = clientFeaturesAdapter.fromJson(reader);
                if (features == null) {
                    throw JsonErrors.unexpectedNull("features", "features", reader);
                }
                break;
            case 2:
                permissions = listOfStringAdapter.fromJson(reader);
                if (permissions == null) {
                    throw JsonErrors.unexpectedNull("permissions", "permissions", reader);
                }
                break;
            case 3:
                requestedPermissions = listOfStringAdapter.fromJson(reader);
                if (requestedPermissions == null) {
                    throw JsonErrors.unexpectedNull("requestedPermissions", "requestedPermissions",
                        reader);
                }
                break;
            // version and versionName have no null check here or after the loop. An object holding
            // only appId, features, permissions and requestedPermissions builds a ClientInfo with
            // both of them null.
            case 4:
                version = nullableLongAdapter.fromJson(reader);
                break;
            case 5:
                versionName = nullableStringAdapter.fromJson(reader);
                break;
            }
        }
        reader.endObject();
        // The checks run in key-table order after endObject, so when several required keys are
        // missing, the error names the first absent one of appId, features, permissions and
        // requestedPermissions.
        if (appId == null) {
            throw JsonErrors.missingProperty("appId", "appId", reader);
        }
        if (features == null) {
            throw JsonErrors.missingProperty("features", "features", reader);
        }
        if (permissions == null) {
            throw JsonErrors.missingProperty("permissions", "permissions", reader);
        }
        if (requestedPermissions == null) {
            throw JsonErrors.missingProperty("requestedPermissions", "requestedPermissions", reader);
        }
        return new ClientInfo(appId, features, permissions,
            requestedPermissions, version, versionName);
    }

    @Override
    public void toJson(final JsonWriter writer, final ClientInfo value) throws IOException {
        NullChecks.checkNotNullParameter(writer, "writer");
        // A null ClientInfo is refused; nullable uses have to go through a nullSafe() wrapper.
        Objects.requireNonNull(value,
            "value was null! Wrap in .nullSafe() to write nullable values.");
        writer.beginObject();
        writer.name("appId");
        stringAdapter.toJson(writer, value.getAppId());
        writer.name("features");
        clientFeaturesAdapter.toJson(writer, value.getFeatures());
        writer.name("permissions");
        listOfStringAdapter.toJson(writer, value.getPermissions());
        writer.name("requestedPermissions");
        listOfStringAdapter.toJson(writer, value.getRequestedPermissions());
        writer.name("version");
        // The optional fields are still passed to the writer when null; whether the key then
        // appears as null or is dropped depends on the writer's serializeNulls setting.
        nullableLongAdapter.toJson(writer, value.getVersion());
        writer.name("versionName");
        nullableStringAdapter.toJson(writer, value.getVersionName());
        writer.endObject();
    }

    @Override
    public String toString() {
        // The capacity only presizes the buffer; the result is GeneratedJsonAdapter(ClientInfo).
        final StringBuilder sb = new StringBuilder(39);
        sb.append("GeneratedJsonAdapter").append('(').append("ClientInfo")
            .append(')');
        final String sb2 = sb.toString();
        NullChecks.checkNotNullExpressionValue(sb2, "StringBuilder(capacity).\u2026builderAction).toString()");
        return sb2;
    }
}
