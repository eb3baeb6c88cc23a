/*
 * Fetches an app's configuration JSON with an encoded app id, mapping any failure to an empty
 * Option.
 */
package com.zalbeto.android.core.api

import com.zalbeto.shadow.arrow.core.Option
import com.zalbeto.shadow.com.github.kittinunf.fuel.android.core.Json

class CoreApiEndpoints(private val client: ApiClient) {
    fun getConfigJson(appId: String): Option<Json> =
            client.getJson("app/${URLUtils.encodePathSegment(appId)}/config").toOption()


}
