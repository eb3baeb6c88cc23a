/*
 * Holds one beacon sighting: timestamps, identifiers, estimated distance and RSSI.
 */
package com.zalbeto.android.core.model

data class Beacon(val startedAt: Long,
                  val groupTs: Long,
                  val id: BeaconIdentifiers,
                  val distance: Double,
                  val rssi: Int)
