/*
 * A BeaconId subtype identified by a UUID plus major and minor integers.
 */
package com.zalbeto.android.core.model

import java.util.UUID

data class IBeaconId(
    val uuid: UUID,
    val major: Int,
    val minor: Int
): BeaconId()
