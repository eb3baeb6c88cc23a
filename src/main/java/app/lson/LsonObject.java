/*
 * Reads and writes named values on a wrapped org.json JSONObject, kept in LsonHost's host field,
 * for objects that serialize themselves through LsonSerializable. The static helpers optString,
 * optJsonObject and optJsonArray treat null and JSONObject.NULL as absent and raise LsonException
 * through throwTypeError on a wrong type; the instance getters fetch by key from host and pass
 * through them. Nested objects are written as their toJson result and read back by handing a new
 * LsonObject to an LsonDeserializer. Non-finite doubles travel as the strings NaN, Infinity and
 * -Infinity.
 */
package app.lson;

import app.futures.support.FutureUtils;

import java.util.Objects;

import java.util.Collection;
import java.util.HashMap;
import java.util.function.Supplier;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.bralavia.funnyweather.b.UnreachableStatementError;
import pl.bralavia.funnyweather.lson.LsonException;
import pl.bralavia.funnyweather.lson.VersionException;

import app.weather.forecast.WeatherProvider;

import app.util4.AppUtils2;

import kotlin.enums.EnumEntries;

@SuppressWarnings({"WeakerAccess", "unused"})
public final
class LsonObject
    extends LsonHost
{
    // An envelope carrying className and version is unwrapped to its "data" payload.
    public LsonObject(JSONObject json)
    {
        // For example {className, version, data:{a:1}} wraps {a:1}; an object lacking any of the
        // three keys, or whose data is not an object, is wrapped whole.
        super((json.optJSONObject("data") != null &&
                json.has("className") &&
                json.has("version")) ? json.optJSONObject("data") : json);
    }

    // Any host is accepted here, but methods that cast host to JSONObject throw ClassCastException
    // if it is something else.
    public LsonObject(Object obj) {
        super(obj);
    }

    public
    static void putJsonValue(JSONObject json, String key, Object value)
    {
        try {
            // A null value is stored as JSONObject.NULL so the key stays present, since
            // JSONObject.put with null removes the key instead.
            json.put(key, value != null ? value : JSONObject.NULL);

        } catch (JSONException ex) {

            throw new RuntimeException(ex);
        }
    }

    public
    static void checkPresent(Object value, String valueKey)
    {
        if (value == null) {
            // Used after optString, so a missing key and an explicit JSON null fail the same way.
            throw sneakyThrow(new LsonException("No/null value for name: ".concat(valueKey)));
        }
    }

    public static JSONObject optJsonObject(Object value, String key)
    {
        if (value == null || value == JSONObject.NULL) {
            return null;
        }

        if (!(value instanceof JSONObject)) {
            // throwTypeError always throws; the return after it only satisfies the compiler.
            throwTypeError(value, key, "an object");
            return null;
        }

        return (JSONObject) value;
    }

    public static LsonSerializable readNested(
                String valueKey, 
                LsonDeserializer deserializer, 
                Object value
    ) {
        // Absent or JSON null yields null without calling the deserializer; otherwise the
        // deserializer gets a new LsonObject, which unwraps an envelope, and must return an
        // LsonSerializable.
        final JSONObject json = optJsonObject(value, valueKey);

        if (json == null) {
            return null;
        }

        return (LsonSerializable) deserializer.deserialize(
                new LsonObject(json)
        );
    }

    public static void throwTypeError(Object value, String valueKey, String expectedType)
    {
        StringBuilder sb;
        String message;

        // With a key the message names it, for example "Value @ temp is not a number: abc";
        // without a key the message comes from AppUtils2.buildAssertionMessage.
        if (valueKey != null) {
            sb = new StringBuilder();
            sb.append("Value @ ");
            sb.append(valueKey);
            sb.append(" is not ");
            sb.append(expectedType);
            sb.append(": ");

            sb.append(value);
            message = sb.toString();

            throw sneakyThrow(
                    new LsonException(message)
            );
        }
        message = AppUtils2.buildAssertionMessage(expectedType,  
                null, value);
        throw sneakyThrow(
                new LsonException(message)
        );
    }

    public static void addJsonObject(JSONArray json, JSONObject value)
    {
        // A null element is written as JSONObject.NULL so it still occupies its index and reads
        // back as null.
        if (value == null) {
            json.put(JSONObject.NULL);
            return;
        }

        json.put(value);
    }

    public static JSONArray optJsonArray(Object value, String jsonName) {
        // As in optJsonObject, JSONObject.NULL is treated the same as an absent value.
        if (value == null || value == JSONObject.NULL) {
            return null;
        }
        final String validateArrayType = "an array";
        if (!(value instanceof JSONArray)) {
            throwTypeError(value, jsonName, validateArrayType);
            return null;
        }

        return (JSONArray) value;
    }


    public
    static String optString(Object value, String jsonName)
    {
        if (value == null || value == JSONObject.NULL) {
            return null;
        }
        String validate = "a string";
        if (!(value instanceof String)) {
            // throwTypeError never returns, so the cast below is only reached for a real String.
            throwTypeError(value, jsonName, validate);
        }

        return (String) value;
    }

    public void putProviders(Collection<? extends Enum> providers)
    {
        // A null collection writes providers as JSON null; otherwise each element becomes its
        // LsonEnumValue JSON in iteration order, with null elements as JSON null.
        if (providers == null) {
            this.putValue(null, "providers");
        } else {
            final JSONArray arr = new JSONArray();

            for (final Enum p : providers) {
                addJsonObject(arr, 
                    p == null ? null : FutureUtils.toJson(new LsonEnumValue(p))
                );
            }

            this.putValue(arr, "providers");
        }
    }

    public void putLong(String key, long value) {
        this.putValue(value, key);
    }

    public void putInt(String key, int value) {
        this.putValue(value, key);
    }

    /** The JSON object the values are read from and written to. */
    public JSONObject getJson() {
        return (JSONObject) this.host;
    }

    public void putObject(String key, LsonSerializable value)
    {
        if (value == null) {
            this.putValue(null, key);
        } else {
            this.putValue(value.toJson(), key);
        }
    }

    public void putObjectArray(String key, LsonSerializable[] values)
    {
        if (values == null) {
            this.putValue(null, key);
        } else {
            final JSONArray arr = new JSONArray();

            for (final LsonSerializable v : values) {
                if (v == null) {
                    addJsonObject(arr, null);
                } else {
                    addJsonObject(arr, v.toJson());
                }
            }

            this.putValue(arr, key);
        }
    }

    public void putValue(Object json, String key)
    {
        // Takes the value first and the key second, the reverse of the typed putters that delegate
        // here.
        final JSONObject target = (JSONObject) host;

        putJsonValue(target, key, json);
    }

    public
    String getRequiredString(String key)
    {
        // A non-string fails in optString; an absent or JSON-null value then fails in
        // checkPresent.
        String value = optString(((JSONObject) host)
                .opt(key), key
        );
        checkPresent(value, key);
        return value;
    }

    public void checkVersion(LsonSerializable object)
            throws VersionException
    {
        try {
            // The stored lson_cls_ver must equal object.getVersion() exactly, or a
            // VersionException carries both versions; a missing field rethrows the JSONException
            // unchecked.
            final long ver = ((JSONObject) this.host)
                    .getLong("lson_cls_ver");
            if (ver != object.getVersion()) {
                throw new VersionException(object.getVersion(), ver);
            }
        } catch (JSONException ex) {
            throw sneakyThrow(ex);
        }
    }

    public double getDouble(String key)
    {
        final JSONObject json = (JSONObject) super.host;

        final Object value;
        try {
            // get throws for a missing key, so unlike the opt helpers an absent value is an error
            // here.
            value = json.get(key);
        } catch (JSONException ex) {
            throw sneakyThrow(ex);
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }

        // Maps back the strings putDouble writes for non-finite values; for example 12 gives 12.0
        // and "NaN" gives Double.NaN, while any other string fails.
        if (Objects.equals(value, "NaN")) {
            return Double.NaN;
        } else if (Objects.equals(value, "-Infinity")) {
            return Double.NEGATIVE_INFINITY;
        } else if (Objects.equals(value, "Infinity")) {
            return Double.POSITIVE_INFINITY;
        } else {
            throwTypeError(value, key, "a number");
            // throwTypeError always throws, so this line is not reached.
            throw new UnreachableStatementError();
        }
    }

    @SuppressWarnings({"unchecked", "ConstantConditions"})
    public <T extends Enum<T>> T getEnum(Class<T> enumClass, String name)
    {
        // Absent or JSON null gives null, and so does a key no constant matches, since
        // LsonEnumValue then leaves value null.
        LsonEnumValue e = (LsonEnumValue) this.getObject(name,
                object -> new LsonEnumValue(enumClass, object)
        );

        return e == null ? null : (T) e.value;
    }

    public
    Collection<WeatherProvider>
            getProviders(Supplier<Collection<WeatherProvider>> colSupplier)
    {
        // Reads the array written by putProviders into a collection from colSupplier, so the
        // caller chooses its type. Null elements and keys matching no WeatherProvider are skipped,
        // so the result can be shorter than the array.
        final JSONArray json =
                optJsonArray(((JSONObject) this.host)
                .opt("providers"), "providers");

        if (json == null) {
            return null;
        } else {
            final Collection<WeatherProvider> providers = colSupplier.get();

            final int size = json.length();
            for (int i = 0; i < size; i++) {
                // A non-object element fails through throwTypeError without a key name.
                final JSONObject element = optJsonObject(optJsonObject(json.opt(i), null), null);
                final LsonEnumValue value;

                if (element == null) {
                    value = null;
                } else {
                    value = new LsonEnumValue(WeatherProvider.class, new LsonObject(element));
                }

                WeatherProvider v;

                if (value != null) {
                    v = (WeatherProvider) value.value;
                    if (v == null) {
                        continue;
                    }

                    providers.add(v);
                }
            }

            return providers;
        }
    }

    public <T extends Enum<T>> T getEnumByOrdinal(String key, EnumEntries<T> enumIn)
    {
        // The stored number indexes enumIn, for example 2 picks the third entry; an index outside
        // 0 to size-1 becomes an LsonException naming the ordinal, key and entries size.
        final int ordinal = getInt(key);
        try {
            return enumIn.get(ordinal);

        } catch (IndexOutOfBoundsException ex) {
            StringBuilder sb = new StringBuilder();
            sb.append("Invalid ordinal: " + ordinal);
            sb.append("; for key: " + key);
            sb.append("; entries.size: " + enumIn.size());
            throw sneakyThrow(new LsonException(sb.toString()));
        }
    }

    public int getInt(String key) {
        try {
            // Read as long and narrowed, so only the low 32 bits are kept; for example 4294967297
            // becomes 1.
            return (int) ((JSONObject) this.host)
                    .getLong(key);
        } catch (JSONException ex) {
            throw sneakyThrow(ex);
        }
    }

    // Reads texts as an array of {key, val} objects into a map; absent texts gives null, a missing
    // key maps from null, later duplicates overwrite earlier ones, and a non-Integer key or
    // non-string val throws without a key name.
    public HashMap<Integer, String> getTexts()
    {
        try {
            final JSONArray json = optJsonArray(((JSONObject) this.host).opt("texts"), "texts");

            if (json == null) {
                return null;
            }

            final int size = json.length();
            final HashMap<Integer, String> arr = new HashMap<>(size);

            for (int i = 0; i < size; i++) {
                // An element that is not an object makes getJSONObject throw, rethrown unchecked
                // below.
                final JSONObject text = json.getJSONObject(i);

                final Object rawKey = text.opt("key");
                final Integer key;
                if (rawKey == null) {
                    key = null;
                } else {
                    if (!(rawKey instanceof Integer)) {
                        throwTypeError(rawKey, null, "an Integer");
                    }
                    key = (Integer) rawKey;
                }

                final String value = optString(text.opt("val"), null);

                arr.put(key, value);
            }

            return arr;
        } catch (JSONException ex) {
            throw sneakyThrow(ex);
        }
    }

    // Null or JSON null under key returns null; a non-object throws a type error naming key.
    public LsonSerializable getObject(String key, LsonDeserializer deserializer)
    {
        final Object obj;

        obj = ((JSONObject) this.host).opt(key);

        return readNested(key, deserializer, obj);
    }

    public String getStringOrNull(String key)
    {
        // Absent and JSON null both give null; only a non-string value throws.
        return optString(
                ((JSONObject) this.host).opt(key), key
        );
    }

    public void putBoolean(String key, boolean value) {
        this.putValue(value, key);
    }

    public void putDouble(String key, double value)
    {
        // Non-finite values are written as strings because JSON numbers cannot hold them, and
        // getDouble maps these same three strings back.
        if (Double.isNaN(value)) {
            this.putValue("NaN", key);
            return;
        }

        if (value == Double.POSITIVE_INFINITY) {
            this.putValue("Infinity", key);
            return;
        }

        if (value == Double.NEGATIVE_INFINITY) {
            this.putValue("-Infinity", key);
            return;
        }

        this.putValue(value, key);
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
