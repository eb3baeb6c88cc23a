/*
 * Parameters for a topics request. `equals`, `hashCode` and `toString` all cover both the SDK name
 * and the observation flag.
 */
package app.topics2

class GetTopicsRequestParams(val shouldRecordObservation: Boolean) {
    /** Ads SDK name; always the Google Ads SDK package. */
    val adsSdkName: String = "com.google.android.gms.ads"

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is GetTopicsRequestParams) {
            return false
        }
        return (adsSdkName == other.adsSdkName
                && shouldRecordObservation == other.shouldRecordObservation)
    }

    override fun hashCode(): Int {
        // 1231 and 1237 are the values `java.lang.Boolean.hashCode` uses for true and false, so
        // equal params always hash alike.
        return adsSdkName.hashCode() * 31 + if (shouldRecordObservation) 1231 else 1237
    }

    override fun toString(): String {
        return ("GetTopicsRequest: adsSdkName="
                + adsSdkName
                + ", shouldRecordObservation="
                + shouldRecordObservation)
    }
}
