/*
 * Describes the host app for serialization: its package id, feature flags, granted and requested
 * permissions, and version. create reads these from the given context on each call and nests a
 * ClientFeatures built from that same context.
 */
package io.bravovia.models

import android.content.Context
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import io.bravovia.extensions.getCompatVersionCode
import io.bravovia.extensions.getPackageInfo
import io.bravovia.managers.PermissionManager

@JsonClass(generateAdapter = true)
internal data class ClientInfo(
    @Json(name = "appId")
    val appId: String,
    @Json(name = "features")
    val features: ClientFeatures,
    @Json(name = "permissions")
    val permissions: List<String>,
    @Json(name = "requestedPermissions")
    val requestedPermissions: List<String>,
    @Json(name = "version")
    val version: Long?,
    @Json(name = "versionName")
    val versionName: String?
) {
    companion object {
        fun create(context: Context) = context.run {
            // The result may be null; version and versionName then stay null while the other
            // fields are still filled.
            val packageInfo = getPackageInfo(0)
            ClientInfo(
                appId = packageName,
                features = ClientFeatures.create(context),
                permissions = PermissionManager.getGranted(context),
                requestedPermissions = PermissionManager.get(context),
                version = packageInfo?.getCompatVersionCode(),
                versionName = packageInfo?.versionName
            )
        }
    }
}
