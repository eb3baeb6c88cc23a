/*
 * Immutable request model with eight required fields, plus a nested Adapter entry with a required
 * id and optional extras and version. Both classes check nulls in their constructors and copy
 * methods, and both base equals, hashCode and toString on every field. ConfigRequestJsonAdapter
 * and ConfigRequest_AdapterJsonAdapter in the same package build instances through these
 * constructors after their own missing-key and null checks, and write them back out through the
 * getters.
 */
package io.bravovia.config.models;

import com.squareup.moshi.JsonClass;

import io.bravovia.identifier.IdentifierType;
import io.bravovia.models.ClientInfo;
import io.bravovia.models.DeviceInfo;
import io.bravovia.models.DeviceNetwork;
import io.bravovia.models.Extras;

import java.util.List;

import kotlin.Metadata;

import pl.bralavia.funnyweather.annotations.Json;
import pl.bralavia.funnyweather.intrinsics.NullChecks;
import pl.bralavia.funnyweather.strings.ToStringHelper;
import pl.bralavia.funnyweather.text.LogBuilder;

@JsonClass(generateAdapter = true)
@Metadata
public final class ConfigRequest {
    /**
     * Holds whatever list the caller passed, with no copy, so its contents can change after
     * construction.
     */
    private final List<Adapter> adapters;
    private final String asset;
    private final ClientInfo client;
    private final DeviceInfo device;
    private final DeviceNetwork network;
    private final String uid;
    /**
     * Kept next to uid; equals compares both, so the same uid with a different uidType makes a
     * different request.
     */
    private final IdentifierType uidType;
    /**
     * This is the request-level version, separate from each Adapter entry's own version.
     */
    private final String version;

    /**
     * One entry of the adapters list. Only id is required; extras and version may be null.
     */
    @Metadata
    @JsonClass(generateAdapter = true)
    public static final class Adapter {
        /**
         * May be null; equals and hashCode treat null as an ordinary value, so two entries that
         * both have null extras match on this field.
         */
        private final Extras extras;
        /**
         * Never null once the constructor returns, because the constructor checks it first.
         */
        private final String id;
        private final String version;

        /**
         * Fails fast on a null id; extras and version are stored as given.
         */
        public Adapter(@Json(name = "extras") Extras extras, @Json(name = "id") String id, @Json(name = "version") String version) {
            NullChecks.checkNotNullParameter(id, "id");
            this.extras = extras;
            this.id = id;
            this.version = version;
        }

        public final Extras getExtras() {
            return this.extras;
        }

        public final String getId() {
            return this.id;
        }

        public final String getVersion() {
            return this.version;
        }

        /**
         * Builds a fresh instance through the constructor, so copy applies the same null check on
         * id.
         */
        public final Adapter copy(@Json(name = "extras") Extras extras, @Json(name = "id") String id, @Json(name = "version") String version) {
            NullChecks.checkNotNullParameter(id, "id");
            return new Adapter(extras, id, version);
        }

        @Override
        public boolean equals(Object obj) {
            // Identity shortcut, so an entry compared with itself skips the field comparisons.
            if (this == obj) {
                return true;
            }
            // instanceof is false for null. Because Adapter is final, only Adapter instances get
            // past this check.
            if (!(obj instanceof Adapter)) {
                return false;
            }
            Adapter adapter = (Adapter) obj;
            // Compares the fields in the same order that hashCode folds them, so objects that are
            // equal always get the same hash.
            return NullChecks.areEqual(this.extras, adapter.extras) && NullChecks.areEqual(this.id, adapter.id) && NullChecks.areEqual(this.version, adapter.version);
        }

        /**
         * Combines the same three fields that equals compares, counting null as 0. With extras and
         * version null and id "a" (hash 97): (0 * 31 + 97) * 31 + 0 = 3007.
         */
        @Override
        public int hashCode() {
            Extras extras = this.extras;
            int i = 0;
            // The id null branch can't be taken for an object built by the constructor, so this
            // term is always id.hashCode().
            int hashCode = (((extras == null ? 0 : extras.hashCode()) * 31) + (this.id == null ? 0 : this.id.hashCode())) * 31;
            String version = this.version;
            // A null version adds 0, which is how the worked example in the hashCode comment ends
            // in + 0.
            if (version != null) {
                i = version.hashCode();
            }
            return hashCode + i;
        }

        @Override
        public String toString() {
            // The text lists the fields in the constructor's parameter order.
            StringBuilder builder = LogBuilder.start("Adapter(extras=");
            builder.append(this.extras);
            builder.append(", id=");
            builder.append(this.id);
            builder.append(", version=");
            return ToStringHelper.finish(builder, this.version, ")");
        }
    }

    /**
     * Rejects a null for any of the eight parameters before storing anything. The adapters list is
     * stored by reference, so later changes to the caller's list show through.
     */
    public ConfigRequest(@Json(name = "adapters") List<Adapter> adapters, @Json(name = "asset") String asset, @Json(name = "client") ClientInfo clientInfo, @Json(name = "device") DeviceInfo deviceInfo, @Json(name = "network") DeviceNetwork deviceNetwork, @Json(name = "uid") String uid, @Json(name = "uidType") IdentifierType identifierType, @Json(name = "version") String version) {
        // The checks run in parameter order, so when both asset and uid are null, only asset is
        // reported.
        NullChecks.checkNotNullParameter(adapters, "adapters");
        NullChecks.checkNotNullParameter(asset, "asset");
        NullChecks.checkNotNullParameter(clientInfo, "client");
        NullChecks.checkNotNullParameter(deviceInfo, "device");
        NullChecks.checkNotNullParameter(deviceNetwork, "network");
        NullChecks.checkNotNullParameter(uid, "uid");
        NullChecks.checkNotNullParameter(identifierType, "uidType");
        NullChecks.checkNotNullParameter(version, "version");
        this.adapters = adapters;
        this.asset = asset;
        this.client = clientInfo;
        this.device = deviceInfo;
        this.network = deviceNetwork;
        this.uid = uid;
        this.uidType = identifierType;
        this.version = version;
    }

    /**
     * Returns the stored list itself. Changes made through it alter this request's equals and
     * hashCode results, because List equality and hashing depend on the elements.
     */
    public final List<Adapter> getAdapters() {
        return this.adapters;
    }

    public final String getAsset() {
        return this.asset;
    }

    public final ClientInfo getClient() {
        return this.client;
    }

    /**
     * There are no defaults, so a copy that changes one field must pass every other field
     * explicitly.
     */
    public final ConfigRequest copy(@Json(name = "adapters") List<Adapter> adapters, @Json(name = "asset") String asset, @Json(name = "client") ClientInfo clientInfo, @Json(name = "device") DeviceInfo deviceInfo, @Json(name = "network") DeviceNetwork deviceNetwork, @Json(name = "uid") String uid, @Json(name = "uidType") IdentifierType identifierType, @Json(name = "version") String version) {
        // These checks repeat the ones in the constructor, so a null is reported with the same
        // parameter name either way.
        NullChecks.checkNotNullParameter(adapters, "adapters");
        NullChecks.checkNotNullParameter(asset, "asset");
        NullChecks.checkNotNullParameter(clientInfo, "client");
        NullChecks.checkNotNullParameter(deviceInfo, "device");
        NullChecks.checkNotNullParameter(deviceNetwork, "network");
        NullChecks.checkNotNullParameter(uid, "uid");
        NullChecks.checkNotNullParameter(identifierType, "uidType");
        NullChecks.checkNotNullParameter(version, "version");
        return new ConfigRequest(adapters, asset, clientInfo, deviceInfo, deviceNetwork, uid, identifierType, version);
    }

    public final DeviceInfo getDevice() {
        return this.device;
    }

    public final DeviceNetwork getNetwork() {
        return this.network;
    }

    /**
     * Compares all eight fields, so two requests that differ only in one list entry's extras are
     * unequal.
     */
    @Override
    public boolean equals(Object obj) {
        // Same identity shortcut as in Adapter.equals.
        if (this == obj) {
            return true;
        }
        // As in Adapter, this rejects null, and because the class is final it rejects every type
        // except ConfigRequest.
        if (!(obj instanceof ConfigRequest)) {
            return false;
        }
        ConfigRequest configRequest = (ConfigRequest) obj;
        // The adapters lists are compared with List equality, which compares elements pairwise in
        // order using Adapter.equals. Two requests whose entries are the same but in a different
        // order are therefore unequal.
        return NullChecks.areEqual(this.adapters, configRequest.adapters) && NullChecks.areEqual(this.asset, configRequest.asset) && NullChecks.areEqual(this.client, configRequest.client) && NullChecks.areEqual(this.device, configRequest.device) && NullChecks.areEqual(this.network, configRequest.network) && NullChecks.areEqual(this.uid, configRequest.uid) && NullChecks.areEqual(this.uidType, configRequest.uidType) && NullChecks.areEqual(this.version, configRequest.version);
    }

    public final String getUid() {
        return this.uid;
    }

    public final IdentifierType getUidType() {
        return this.uidType;
    }

    public final String getVersion() {
        return this.version;
    }

    /**
     * Folds the eight fields in declaration order, multiplying by 31 before each addition. The
     * result stays consistent with equals but changes if fields are reordered.
     */
    @Override
    public int hashCode() {
        List<Adapter> list = this.adapters;
        int i = 0;
        // Each term is multiplied by 31 once for every field after it, so the adapters hash is
        // scaled by 31^7 and the uidType hash by 31. Any int overflow wraps around without error.
        int hashCode = (((((((((((((list == null ? 0 : list.hashCode()) * 31) + (this.asset == null ? 0 : this.asset.hashCode())) * 31) + (this.client == null ? 0 : this.client.hashCode())) * 31) + (this.device == null ? 0 : this.device.hashCode())) * 31) + (this.network == null ? 0 : this.network.hashCode())) * 31) + (this.uid == null ? 0 : this.uid.hashCode())) * 31) + (this.uidType == null ? 0 : this.uidType.hashCode())) * 31;
        String version = this.version;
        if (version != null) {
            // version is added last and never multiplied, so it changes the hash by exactly its
            // own hashCode.
            i = version.hashCode();
        }
        return hashCode + i;
    }

    @Override
    public String toString() {
        // All eight fields appear in declaration order; each entry in adapters is shown through
        // its own toString.
        StringBuilder builder = LogBuilder.start("ConfigRequest(adapters=");
        builder.append(this.adapters);
        builder.append(", asset=");
        builder.append(this.asset);
        builder.append(", client=");
        builder.append(this.client);
        builder.append(", device=");
        builder.append(this.device);
        builder.append(", network=");
        builder.append(this.network);
        builder.append(", uid=");
        builder.append(this.uid);
        builder.append(", uidType=");
        builder.append(this.uidType);
        builder.append(", version=");
        return ToStringHelper.finish(builder, this.version, ")");
    }
}
