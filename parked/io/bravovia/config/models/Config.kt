/*
 * JSON model of configuration, holding optional consent data and a list of Network entries that is
 * empty when the key is absent.
 */
package io.bravovia.config.models

import com.squareup.moshi.JsonClass
import io.bravovia.api.models.Network
import io.bravovia.consent.models.ConsentData
import pl.bralavia.funnyweather.json.JsonName

@JsonClass(generateAdapter = true)
data class Config(
    @JsonName(name = "consent") val consent: ConsentData? = null,
    @JsonName(name = "networks") val networks: List<Network> = emptyList()
)
