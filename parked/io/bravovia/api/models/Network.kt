/*
 * JSON model of one network, with a required id and extras that default to an empty Extras.
 */
package io.bravovia.api.models

import com.squareup.moshi.JsonClass
import io.bravovia.models.Extras
import pl.bralavia.funnyweather.json.JsonName

@JsonClass(generateAdapter = true)
data class Network(
    @JsonName(name = "extras") val extras: Extras = Extras(),
    @JsonName(name = "id") val id: String
)
