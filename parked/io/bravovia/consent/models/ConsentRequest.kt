/*
 * Request payload that pairs consent data with an asset and the uid taken from IdentifierManager.
 */
package io.bravovia.consent.models

import android.content.Context
import com.squareup.moshi.JsonClass
import io.bravovia.identifier.IdentifierManager
import pl.bralavia.funnyweather.json.JsonName

@JsonClass(generateAdapter = true)
data class ConsentRequest(
    @JsonName(name = "asset") val asset: String,
    @JsonName(name = "consent") val consent: ConsentData,
    @JsonName(name = "uid") val uid: String,
) {
    companion object {
        /**
         * Suspending, so it can only be called from a coroutine or another suspend function; only
         * the id of the fetched identifier is kept.
         */
        suspend fun create(context: Context, asset: String, consent: ConsentData): ConsentRequest {
            val identifier = IdentifierManager.fetch(context)
            return ConsentRequest(asset, consent, identifier.id)
        }
    }
}
