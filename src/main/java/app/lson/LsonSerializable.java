/*
 * Contract for versioned objects that build their own JSON and write fields into an LsonObject.
 */
package app.lson;

import org.json.JSONObject;

public
interface LsonSerializable
    extends LsonVersioned
{

    JSONObject toJson();

    void writeTo(LsonObject lson);


}
