/*
 * Generic envelope for an API reply, with an error of any shape, a typed result and a success flag
 * that defaults to false.
 */
package io.bravovia.api.models

import com.squareup.moshi.JsonClass
import pl.bralavia.funnyweather.json.JsonName

@JsonClass(generateAdapter = true)
data class Response<T>(
    @JsonName(name = "error") val error: Any? = null,
    @JsonName(name = "result") val result: T? = null,
    @JsonName(name = "success") val success: Boolean = false
)
