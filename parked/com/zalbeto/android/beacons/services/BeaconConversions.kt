/*
 * Maps AltBeacon scan results to BeaconEntity records, stamping the caller's single `now` value
 * into both lastSeen and receivedTime so a whole batch shares one timestamp.
 */
package com.zalbeto.android.beacons.services

import com.zalbeto.android.core.model.BeaconEntity
import com.zalbeto.shadow.org.altbeacon.beacon.Beacon

object BeaconConversions {
    fun altBeaconsToEntities(beacons: List<Beacon>, now: Long): List<BeaconEntity> {
        return beacons.map {
            // A missing Bluetooth name becomes an empty string, and the hardware address is
            // lowercased.
            BeaconEntity(
                    lastSeen = now,
                    receivedTime = now,
                    uuid = it.id1.toUuid(),
                    major = it.id2.toInt(),
                    minor = it.id3.toInt(),
                    name = it.bluetoothName ?: "",
                    hwAddress = it.bluetoothAddress.toLowerCase(),
                    distance = it.distance,
                    rssi = it.rssi
            )
        }
    }

}
