/*
 * A BeaconId subtype identified by a MAC address string and a name.
 */
package com.zalbeto.android.core.model

data class PhysicalId(
    val macAddress: String,
    val name: String
) : BeaconId()
