/*
 * Converts ConfigRequest values to and from a JSON object with eight keys, using adapters fetched
 * from Moshi once in the constructor; one String adapter serves asset, uid and version. fromJson
 * reads the keys in any order into locals and skips unknown ones. Only after the object closes
 * does it check that every property was seen, throwing a missing-property error for the first
 * absent one in key order. A key present with a JSON null fails at once with an unexpected-null
 * error instead. toJson writes all eight keys in the same fixed order.
 */
package io.bravovia.config.models;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.Types;

import io.bravovia.identifier.IdentifierType;
import io.bravovia.models.ClientInfo;
import io.bravovia.models.DeviceInfo;
import io.bravovia.models.DeviceNetwork;

import java.io.IOException;
import java.util.List;
import java.util.Objects;

import kotlin.Metadata;

import pl.bralavia.funnyweather.intrinsics.NullChecks;
import pl.bralavia.funnyweather.collections.NoAnnotations;
import pl.bralavia.funnyweather.jsonutil.JsonErrors;

@Metadata
public final class ConfigRequestJsonAdapter extends JsonAdapter<ConfigRequest> {
    /**
     * Key table whose order defines the case numbers in fromJson: 0 for adapters through 7 for
     * version, and -1 for any other name.
     */
    private final JsonReader.Options options;
    private final JsonAdapter<List<ConfigRequest.Adapter>> listOfAdapterAdapter;
    /**
     * Shared by the asset, uid and version properties, since all three are Strings read and
     * written the same way.
     */
    private final JsonAdapter<String> stringAdapter;
    private final JsonAdapter<ClientInfo> clientInfoAdapter;
    private final JsonAdapter<DeviceInfo> deviceInfoAdapter;
    private final JsonAdapter<DeviceNetwork> deviceNetworkAdapter;
    private final JsonAdapter<IdentifierType> identifierTypeAdapter;

    /**
     * Every adapter is looked up once here and reused for each later read and write.
     */
    public ConfigRequestJsonAdapter(Moshi moshi) {
        NullChecks.checkNotNullParameter(moshi, "moshi");
        this.options = JsonReader.Options.of("adapters", "asset", "client", "device", "network", "uid", "uidType", "version");
        JsonAdapter<List<ConfigRequest.Adapter>> listAdapter = moshi.adapter(Types.newParameterizedType(List.class, ConfigRequest.Adapter.class), NoAnnotations.INSTANCE, "adapters");
        this.listOfAdapterAdapter = listAdapter;
        JsonAdapter<String> assetAdapter = moshi.adapter(String.class, NoAnnotations.INSTANCE, "asset");
        this.stringAdapter = assetAdapter;
        JsonAdapter<ClientInfo> clientAdapter = moshi.adapter(ClientInfo.class, NoAnnotations.INSTANCE, "client");
        this.clientInfoAdapter = clientAdapter;
        JsonAdapter<DeviceInfo> deviceAdapter = moshi.adapter(DeviceInfo.class, NoAnnotations.INSTANCE, "device");
        this.deviceInfoAdapter = deviceAdapter;
        JsonAdapter<DeviceNetwork> networkAdapter = moshi.adapter(DeviceNetwork.class, NoAnnotations.INSTANCE, "network");
        this.deviceNetworkAdapter = networkAdapter;
        JsonAdapter<IdentifierType> uidTypeAdapter = moshi.adapter(IdentifierType.class, NoAnnotations.INSTANCE, "uidType");
        this.identifierTypeAdapter = uidTypeAdapter;
    }

    @Override
    public ConfigRequest fromJson(JsonReader jsonReader) throws IOException {
        NullChecks.checkNotNullParameter(jsonReader, "reader");
        jsonReader.beginObject();
        // All locals start null, and null later means the key was never seen, since an explicit
        // JSON null is rejected as soon as it is read.
        List<ConfigRequest.Adapter> list = null;
        String asset = null;
        ClientInfo clientInfo = null;
        DeviceInfo deviceInfo = null;
        DeviceNetwork deviceNetwork = null;
        String uid = null;
        IdentifierType identifierType = null;
        String version = null;
        while (true) {
            // uid and version are copied at the top of each pass, and every branch writes them
            // back, so a value read in an earlier pass survives later ones; the final checks read
            // these copies.
            String pendingUid = uid;
            String pendingVersion = version;
            if (!jsonReader.hasNext()) {
                jsonReader.endObject();
                // Checks run in key order and stop at the first gap; for example, an object
                // holding only asset and uid fails on adapters and never reports the other missing
                // keys.
                if (list == null) {
                    throw JsonErrors.missingProperty("adapters", "adapters", jsonReader);
                } else if (asset == null) {
                    throw JsonErrors.missingProperty("asset", "asset", jsonReader);
                } else if (clientInfo == null) {
                    throw JsonErrors.missingProperty("client", "client", jsonReader);
                } else if (deviceInfo == null) {
                    throw JsonErrors.missingProperty("device", "device", jsonReader);
                } else if (deviceNetwork == null) {
                    throw JsonErrors.missingProperty("network", "network", jsonReader);
                } else if (pendingUid == null) {
                    throw JsonErrors.missingProperty("uid", "uid", jsonReader);
                } else if (identifierType == null) {
                    throw JsonErrors.missingProperty("uidType", "uidType", jsonReader);
                } else if (pendingVersion != null) {
                    return new ConfigRequest(list, asset, clientInfo, deviceInfo, deviceNetwork, pendingUid, identifierType, pendingVersion);
                } else {
                    throw JsonErrors.missingProperty("version", "version", jsonReader);
                }
            } else {
                // A repeated key is read again, and the later value replaces the earlier one.
                switch (jsonReader.selectName(this.options)) {
                    case -1:
                        // Unknown keys are skipped, name and value together, leaving every local
                        // as it was.
                        jsonReader.skipName();
                        jsonReader.skipValue();
                        uid = pendingUid;
                        version = pendingVersion;
                        continue;
                    case 0:
                        list = this.listOfAdapterAdapter.fromJson(jsonReader);
                        if (list == null) {
                            throw JsonErrors.unexpectedNull("adapters", "adapters", jsonReader);
                        }
                        uid = pendingUid;
                        version = pendingVersion;
                        continue;
                    case 1:
                        asset = this.stringAdapter.fromJson(jsonReader);
                        if (asset == null) {
                            throw JsonErrors.unexpectedNull("asset", "asset", jsonReader);
                        }
                        uid = pendingUid;
                        version = pendingVersion;
                        continue;
                    case 2:
                        clientInfo = this.clientInfoAdapter.fromJson(jsonReader);
                        if (clientInfo == null) {
                            throw JsonErrors.unexpectedNull("client", "client", jsonReader);
                        }
                        uid = pendingUid;
                        version = pendingVersion;
                        continue;
                    case 3:
                        deviceInfo = this.deviceInfoAdapter.fromJson(jsonReader);
                        if (deviceInfo == null) {
                            throw JsonErrors.unexpectedNull("device", "device", jsonReader);
                        }
                        uid = pendingUid;
                        version = pendingVersion;
                        continue;
                    case 4:
                        deviceNetwork = this.deviceNetworkAdapter.fromJson(jsonReader);
                        if (deviceNetwork == null) {
                            throw JsonErrors.unexpectedNull("network", "network", jsonReader);
                        }
                        uid = pendingUid;
                        version = pendingVersion;
                        continue;
                    case 5:
                        // uid has its own result local because this branch must replace the
                        // carried-over copy, while the other branches restore it unchanged; the
                        // version branch below works the same way.
                        String readUid = this.stringAdapter.fromJson(jsonReader);
                        if (readUid == null) {
                            throw JsonErrors.unexpectedNull("uid", "uid", jsonReader);
                        }
                        uid = readUid;
                        version = pendingVersion;
                        continue;
                    case 6:
                        identifierType = this.identifierTypeAdapter.fromJson(jsonReader);
                        if (identifierType == null) {
                            throw JsonErrors.unexpectedNull("uidType", "uidType", jsonReader);
                        }
                        uid = pendingUid;
                        version = pendingVersion;
                        continue;
                    case 7:
                        String readVersion = this.stringAdapter.fromJson(jsonReader);
                        if (readVersion == null) {
                            throw JsonErrors.unexpectedNull("version", "version", jsonReader);
                        }
                        version = readVersion;
                        uid = pendingUid;
                        continue;
                    default:
                        uid = pendingUid;
                        version = pendingVersion;
                        continue;
                }
            }
        }
    }

    @Override
    public void toJson(JsonWriter jsonWriter, ConfigRequest configRequest) throws IOException {
        NullChecks.checkNotNullParameter(jsonWriter, "writer");
        // A null value throws NullPointerException with this message before the object is started.
        Objects.requireNonNull(configRequest, "value was null! Wrap in .nullSafe() to write nullable values.");
        jsonWriter.beginObject();
        // Keys are written in the same order as the options table, and each value goes through the
        // adapter used to read it.
        jsonWriter.name("adapters");
        this.listOfAdapterAdapter.toJson(jsonWriter, configRequest.getAdapters());
        jsonWriter.name("asset");
        this.stringAdapter.toJson(jsonWriter, configRequest.getAsset());
        jsonWriter.name("client");
        this.clientInfoAdapter.toJson(jsonWriter, configRequest.getClient());
        jsonWriter.name("device");
        this.deviceInfoAdapter.toJson(jsonWriter, configRequest.getDevice());
        jsonWriter.name("network");
        this.deviceNetworkAdapter.toJson(jsonWriter, configRequest.getNetwork());
        jsonWriter.name("uid");
        this.stringAdapter.toJson(jsonWriter, configRequest.getUid());
        jsonWriter.name("uidType");
        this.identifierTypeAdapter.toJson(jsonWriter, configRequest.getUidType());
        jsonWriter.name("version");
        this.stringAdapter.toJson(jsonWriter, configRequest.getVersion());
        jsonWriter.endObject();
    }

    @Override
    public String toString() {
        // Produces the string GeneratedJsonAdapter(ConfigRequest); the capacity is only a sizing
        // hint.
        StringBuilder sb = new StringBuilder(37);
        sb.append("GeneratedJsonAdapter(");
        sb.append("ConfigRequest");
        sb.append(')');
        String sb2 = sb.toString();
        NullChecks.checkNotNullExpressionValue(sb2, "StringBuilder(capacity).\u2026builderAction).toString()");
        return sb2;
    }
}
