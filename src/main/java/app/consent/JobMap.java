/*
 * Serializable map from string job keys to Integer values that writes itself into and reads itself
 * back from an LsonObject. writeTo stores the map as a JSON array of objects with key and val
 * fields, and the LsonObject constructor rebuilds a HashMap from that array, rejecting a val that
 * is not an Integer and failing when no array is found. getVersion reports format 1, and toJson
 * delegates to FutureUtils.
 */
package app.consent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.futures.support.FutureUtils;
import app.lson.LsonObject;
import app.lson.LsonSerializable;

import pl.bralavia.funnyweather.lson.LsonException;

public final class JobMap implements LsonSerializable {

    public final Map jobs;

    public JobMap(HashMap map) {
        this.jobs = map;
    }

    @Override
    public final JSONObject toJson() {
        return FutureUtils.toJson(this);
    }

    @Override
    public final long getVersion() {
        return 1L;
    }

    @Override
    public final void writeTo(LsonObject object) {
        /* jobs: */ {
            // A null map is written as a null value under jobs instead of an array.
            Map list = this.jobs;
            if (list == null)
                object.putValue(null, "jobs");

            else {
                JSONArray array = new JSONArray();
                // Each entry becomes one object with key and val fields; for example, a map
                // holding sync mapped to 3 yields [{"key":"sync","val":3}]. Array order follows
                // the map's iteration order.
                for (Object o : list.entrySet()) {
                    Map.Entry entryI = (Map.Entry) o;

                    JSONObject jsonI = new JSONObject();
                    LsonObject.putJsonValue(jsonI, "key", entryI.getKey());
                    LsonObject.putJsonValue(jsonI, "val", entryI.getValue());

                    array.put(jsonI);
                }

                object.putValue(array, "jobs");
            }
        }
    }

    public JobMap(LsonObject value) throws JSONException {
        HashMap jobs = null; {
            // Reads the raw jobs field from the JSONObject held in the LsonObject's host field.
            Object jobsV = ((JSONObject)value .host) .opt("jobs");

            JSONArray arrJobs = LsonObject.optJsonArray(jobsV, "jobs");
            if (arrJobs != null) {
                int length = arrJobs.length();
                // The map is presized to the array length; an empty array gives an empty map,
                // which still passes the null check below.
                jobs = new HashMap<Object, Object>(length);

                for (int i = 0; i < length; i++) {
                    // getJSONObject throws JSONException when an array element is not a JSON
                    // object.
                    JSONObject id = arrJobs.getJSONObject(i);

                    Object KI = id.opt("key");
                    Object VI = id.opt("val");

                    String keyI;
                    {
                        // The key is read with null passed to optString as its fallback.
                        keyI = LsonObject.optString(KI, null);
                    }

                    Integer valueI;
                    {
                        // Only a missing val (null) or an Integer is accepted. A JSON null reads
                        // as JSONObject.NULL, which is not an Integer and, like a string, reaches
                        // throwTypeError. The throw null after that call ends the branch in a
                        // throw, so valueI is assigned on every path that reaches put.
                        if (VI == null) {
                            valueI = null;
                        } else {
                            if (VI instanceof Integer) {
                                valueI = (Integer) VI;
                            } else {
                                LsonObject.throwTypeError(VI, null, "an Integer");
                                throw null;
                            }
                        }
                    }

                    // When a key appears twice in the array, put keeps the later value.
                    jobs.put(keyI, valueI);
                }
            }
        }

        // jobs stays null only when optJsonArray returned null. That failure is reported as an
        // LsonException wrapping a NullPointerException.
        if (jobs == null) {
            NullPointerException x0 = new NullPointerException(
                    "Required 'jobs' to be not null!"
            );
            throw new LsonException(x0);
        }

        this.jobs = jobs;
    }
}
