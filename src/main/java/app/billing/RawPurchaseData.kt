/*
 * Holds a purchase's JSON string and signature. It can be built directly, read from a SerialInput
 * stream, or read from an LsonObject. writeTo stores the strings under "json" and "sig", the same
 * keys the LsonObject constructor reads back, and two instances are equal when both strings match.
 */
package app.billing

import app.lson.LsonObject
import app.lson.LsonSerializable
import app.lson.LsonUtils
import app.serial.SerialInfo
import app.serial.SerialPayload
import app.util4.AppUtils2
import java.util.Objects
import org.json.JSONObject
import pl.bralavia.commons.lson.legacylserial.MalformedSerializedDataException
import pl.bralavia.funnyweather.jg.SerialInput

class RawPurchaseData : SerialPayload, LsonSerializable {

  constructor(purchaseJson: String, signature: String) {
    this.json = purchaseJson
    this.signature = signature
  }

  constructor(serial: SerialInput) {
    val name = typeName
    // Input written under a different type name than "RPI" is rejected before any field is read.
    if (name != serial.name) throw MalformedSerializedDataException(
      AppUtils2.buildAssertionMessage(name, "Mismatching serial names", serial.name))

    // Both strings are required, and a null from either read fails as malformed data.
    this.json = serial.readString() ?: throw MalformedSerializedDataException(NullPointerException())
    this.signature = serial.readString() ?: throw MalformedSerializedDataException(NullPointerException())
  }

  override fun prepare(serial: SerialInfo) { }

  override fun writeTo(serial: LsonObject) {
    serial.putValue(json, "json")
    serial.putValue(signature, "sig")
  }

  constructor(lo: LsonObject) {
    val json = lo.getStringOrNull("json")
    LsonObject.checkPresent(json, "json")
    this.json = json

    val sig = lo.getStringOrNull("sig")
    LsonObject.checkPresent(sig, "sig")
    this.signature = sig
  }

  /**
   * The version is fixed at 1 for every instance.
   */
  override fun getVersion(): Long = 1

  override fun toString(): String {
    return "RawPurchaseData{" +
      "json='" + json + '\'' +
      ", signature='" + signature + '\'' +
      '}'
  }

  override val typeName: String
    get() = "RPI"

  override fun toJson(): JSONObject = LsonUtils.toJson(this)

  val json: String
  val signature: String

  override fun equals(o: Any?): Boolean {
    if (this === o) return true
    if (o !is RawPurchaseData) return false
    val that = o
    return this.json == that.json && this.signature == that.signature
  }

  /**
   * The hash uses the same two fields as equals, so equal instances hash alike.
   */
  override fun hashCode(): Int {
    return Objects.hash(json, signature)
  }

}
