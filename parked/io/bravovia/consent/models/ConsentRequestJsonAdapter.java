/*
 * Converts ConsentRequest to and from JSON with Moshi. All three fields are required and non-null,
 * so reading collects them into locals, checks each one after the loop, and calls ConsentRequest's
 * constructor directly, with no bit mask or reflection. Writing emits asset, consent and uid in
 * that fixed order. consent goes through an adapter for ConsentData taken from the same Moshi
 * instance.
 */
package io.bravovia.consent.models;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;
import com.squareup.moshi.Moshi;

import java.util.Objects;

import kotlin.Metadata;

import pl.bralavia.funnyweather.json.JsonErrors;
import pl.bralavia.funnyweather.intrinsics.NullChecks;
import pl.bralavia.funnyweather.collections.NoAnnotations;

@Metadata
public final class ConsentRequestJsonAdapter extends JsonAdapter<ConsentRequest> {
    private final JsonAdapter<String> stringAdapter;
    private final JsonAdapter<ConsentData> consentDataAdapter;
    private final JsonReader.Options options;

    public ConsentRequestJsonAdapter(final Moshi moshi) {
        super();
        NullChecks.checkNotNullParameter(moshi, "moshi");
        // Case numbers in fromJson follow this order: 0 asset, 1 consent, 2 uid.
        this.options = JsonReader.Options.of("asset", "consent", "uid");
        final Class<String> type = String.class;
        final NoAnnotations instance = NoAnnotations.INSTANCE;
        // One String adapter serves both asset and uid, though it is requested under the name
        // asset.
        this.stringAdapter = moshi.adapter(type, instance, "asset");
        this.consentDataAdapter = moshi.adapter(ConsentData.class, instance, "consent");
    }

    @Override
    public ConsentRequest fromJson(final JsonReader reader) {
        NullChecks.checkNotNullParameter(reader, "reader");
        reader.ǈ();
        String asset = null;
        ConsentData consent = null;
        String uid = null;
        // A key seen twice keeps its last value, since each case simply overwrites its local.
        while (reader.ǂ()) {
            switch (reader.ƿ(this.options)) {
                case -1:
                    reader.ƨ();
                    reader.Ǿ();
                    continue;
                case 0: {
                    asset = this.stringAdapter.fromJson(reader);
                    if (asset == null) {
                        throw JsonErrors.unexpectedNull("asset", "asset", reader);
                    }
                    continue;
                }
                case 1: {
                    // Delegates the nested object to the ConsentData adapter; whatever that
                    // adapter throws passes through unchanged, since this method catches nothing.
                    consent = this.consentDataAdapter.fromJson(reader);
                    if (consent == null) {
                        throw JsonErrors.unexpectedNull("consent", "consent", reader);
                    }
                    continue;
                }
                case 2: {
                    uid = this.stringAdapter.fromJson(reader);
                    if (uid == null) {
                        throw JsonErrors.unexpectedNull("uid", "uid", reader);
                    }
                    continue;
                }
                default: {
                    continue;
                }
            }
        }
        reader.È();
        // Checks run in the order asset, consent, uid, so JSON lacking both consent and uid
        // reports consent as missing.
        if (asset == null) {
            throw JsonErrors.missingProperty("asset", "asset", reader);
        }
        if (consent == null) {
            throw JsonErrors.missingProperty("consent", "consent", reader);
        }
        if (uid != null) {
            return new ConsentRequest(asset, consent, uid);
        }
        throw JsonErrors.missingProperty("uid", "uid", reader);
    }

    @Override
    public void toJson(final JsonWriter writer, final ConsentRequest nullable) {
        NullChecks.checkNotNullParameter(writer, "writer");
        // A null request raises NullPointerException with this message before any field is
        // written.
        Objects.requireNonNull(nullable, "value was null! Wrap in .nullSafe() to write nullable values.");
        writer.ǈ();
        writer.Š("asset");
        this.stringAdapter.toJson(writer, nullable.getAsset());
        writer.Š("consent");
        this.consentDataAdapter.toJson(writer, nullable.getConsent());
        writer.Š("uid");
        this.stringAdapter.toJson(writer, nullable.getUid());
        writer.Ǝ();
    }

    @Override
    public String toString() {
        NullChecks.checkNotNullExpressionValue("GeneratedJsonAdapter(ConsentRequest)", "StringBuilder(capacity).\u2026builderAction).toString()");
        return "GeneratedJsonAdapter(ConsentRequest)";
    }
}
