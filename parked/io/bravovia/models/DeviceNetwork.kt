/*
 * Describes the device's network for JSON as a nullable type and VPN flag; fromContext fills both
 * from the shared NetworkResolver's result for the given context.
 */
package io.bravovia.models

import android.content.Context
import com.squareup.moshi.JsonClass
import io.bravovia.net.NetworkResolver
import io.bravovia.net.NetworkType
import pl.bralavia.funnyweather.json.JsonName

@JsonClass(generateAdapter = true)
data class DeviceNetwork(
    @JsonName(name = "type")
    val type: NetworkType?,
    @JsonName(name = "vpn")
    val vpn: Boolean?
) {
    companion object {
        fun fromContext(context: Context) = NetworkResolver.instance
            .resolve(context)
            .let { DeviceNetwork(it.networkType, it.vpn) }
    }
}
