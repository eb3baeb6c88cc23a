/*
 * Callback that turns an LsonObject into a value for LsonObject.readNested.
 */
package app.lson;

public
interface LsonDeserializer {

    Object deserialize(LsonObject lson);

}
