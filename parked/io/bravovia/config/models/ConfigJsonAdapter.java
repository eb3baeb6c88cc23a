/*
 * Converts Config values to and from a JSON object with the keys consent and networks, using
 * per-property adapters fetched from Moshi once in the constructor. fromJson reads the keys in any
 * order into locals and clears one bit in an int mask for each property it reads. It then builds
 * Config through a constructor found by reflection, passing both values and the mask. That
 * constructor is looked up on first use and cached in a volatile field. toJson writes both keys in
 * a fixed order, and any exception raised while reading or reflecting is rethrown unchanged.
 */
package io.bravovia.config.models;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.Types;

import io.bravovia.api.models.Network;
import io.bravovia.consent.models.ConsentData;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.List;
import java.util.Objects;

import kotlin.Metadata;

import pl.bralavia.funnyweather.intrinsics.NullChecks;
import pl.bralavia.funnyweather.collections.NoAnnotations;
import pl.bralavia.funnyweather.jsonutil.JsonErrors;

@Metadata
public final class ConfigJsonAdapter extends JsonAdapter<Config> {
    /**
     * Key table whose order fixes the indexes selectName returns: 0 for consent, 1 for networks,
     * and -1 for any other name.
     */
    private final JsonReader.Options options;
    private final JsonAdapter<ConsentData> nullableConsentDataAdapter;
    private final JsonAdapter<List<Network>> listOfNetworkAdapter;
    /**
     * Cached reflective constructor that starts null and is filled on the first fromJson call;
     * concurrent first calls may each look it up and store it.
     */
    private volatile Constructor<Config> constructorRef;

    public ConfigJsonAdapter(Moshi moshi) {
        NullChecks.checkNotNullParameter(moshi, "moshi");
        this.options = JsonReader.Options.of("consent", "networks");
        JsonAdapter<ConsentData> consentAdapter = moshi.adapter(ConsentData.class, NoAnnotations.INSTANCE, "consent");
        this.nullableConsentDataAdapter = consentAdapter;
        JsonAdapter<List<Network>> networksAdapter = moshi.adapter(Types.newParameterizedType(List.class, Network.class), NoAnnotations.INSTANCE, "networks");
        this.listOfNetworkAdapter = networksAdapter;
    }

    @Override
    public Config fromJson(JsonReader jsonReader) {
        try {
            NullChecks.checkNotNullParameter(jsonReader, "reader");
            jsonReader.beginObject();
            // Mask of properties not yet read; -1 has every bit set, and each branch below clears
            // the bit of the property it read.
            int i = -1;
            List<Network> list = null;
            ConsentData consentData = null;
            while (jsonReader.hasNext()) {
                int selectName = jsonReader.selectName(this.options);
                if (selectName != -1) {
                    if (selectName != 0) {
                        if (selectName == 1) {
                            // An explicit JSON null for networks fails at once, whereas an absent
                            // key just leaves list null with bit 1 still set.
                            list = this.listOfNetworkAdapter.fromJson(jsonReader);
                            if (list == null) {
                                throw JsonErrors.unexpectedNull("networks", "networks", jsonReader);
                            }
                            // Clear the default-value bit of the parameter that was read
                            i &= (int) 4294967293L;
                        }
                    } else {
                        consentData = this.nullableConsentDataAdapter.fromJson(jsonReader);
                        // Casting the long to int keeps its low 32 bits, giving -2, so only bit 0
                        // is cleared. With both keys read, i ends as -4; with only networks, -3;
                        // with only consent, -2.
                        i &= (int) 4294967294L;
                    }
                } else {
                    // Unknown keys are skipped, name and value together, so extra properties in
                    // the input do not fail the parse.
                    jsonReader.skipName();
                    jsonReader.skipValue();
                }
            }
            jsonReader.endObject();
            Constructor<Config> constructor = this.constructorRef;
            if (constructor == null) {
                // Matches the Config constructor that takes the two properties, the int mask and a
                // marker argument; null is passed for the marker below.
                constructor = Config.class.getDeclaredConstructor(ConsentData.class, List.class, Integer.TYPE, JsonErrors.DEFAULT_CONSTRUCTOR_MARKER);
                this.constructorRef = constructor;
                NullChecks.checkNotNullExpressionValue(constructor, "Config::class.java.getDe\u2026tructorRef =\n        it }");
            }
            // The mask is boxed because newInstance takes Object arguments; an exception thrown
            // inside the constructor arrives wrapped in InvocationTargetException.
            Object newInstance = constructor.newInstance(consentData, list, Integer.valueOf(i), null);
            NullChecks.checkNotNullExpressionValue(newInstance, "localConstructor.newInst\u2026mask0,\n        null\n    )");
            return (Config) newInstance;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public void toJson(JsonWriter jsonWriter, Config config) throws IOException {
        NullChecks.checkNotNullParameter(jsonWriter, "writer");
        // A null value throws NullPointerException with this message before anything is written.
        Objects.requireNonNull(config, "value was null! Wrap in .nullSafe() to write nullable values.");
        jsonWriter.beginObject();
        jsonWriter.name("consent");
        this.nullableConsentDataAdapter.toJson(jsonWriter, config.getConsent());
        jsonWriter.name("networks");
        this.listOfNetworkAdapter.toJson(jsonWriter, config.getNetworks());
        jsonWriter.endObject();
    }

    @Override
    public String toString() {
        // Produces the string GeneratedJsonAdapter(Config); the capacity is only a sizing hint.
        StringBuilder sb = new StringBuilder(29);
        sb.append("GeneratedJsonAdapter(");
        sb.append("Config");
        sb.append(')');
        String sb2 = sb.toString();
        NullChecks.checkNotNullExpressionValue(sb2, "StringBuilder(capacity).\u2026builderAction).toString()");
        return sb2;
    }

    // Rethrows any throwable, including checked reflection exceptions, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
