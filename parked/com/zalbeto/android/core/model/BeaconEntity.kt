/*
 * Stores beacon sightings as rows of a "beacons" table, indexed on startedAt, with the nested
 * identifiers flattened into UUID, major, minor, name and MAC columns. The companion turns loaded
 * rows back into Beacon values by rebuilding those nested identifiers.
 */
package com.zalbeto.android.core.model

import com.zalbeto.shadow.io.requery.Entity
import com.zalbeto.shadow.io.requery.Index
import com.zalbeto.shadow.io.requery.Table
import java.util.UUID

@Entity
@Table(name = "beacons")
data class BeaconEntity(@get:Index("scan_ts_idx") val startedAt: Long,
                        val groupTs: Long,
                        val ibeaconUuid: UUID,
                        val ibeaconMajor: Int,
                        val ibeaconMinor: Int,
                        val name: String,
                        val macAddress: String,
                        val distance: Double,
                        val rssi: Int) {

  companion object {
    fun toBeaconsList(beacons: List<BeaconEntity>): List<Beacon> {
      // Keeps the input's order and count, and an empty list yields an empty list.
      return beacons.map { entity ->
        Beacon(entity.startedAt, entity.groupTs,
          BeaconIdentifiers(IBeaconId(entity.ibeaconUuid, entity.ibeaconMajor, entity.ibeaconMinor),
              PhysicalId(entity.macAddress, entity.name)),
          entity.distance,
          entity.rssi)
      }
    }
  }

  /**
   * Shows only the iBeacon UUID, major and minor, and leaves out timestamps, name, MAC, distance
   * and RSSI.
   */
  override fun toString(): String {
    return "IBeacon($ibeaconUuid, $ibeaconMajor, $ibeaconMinor)"
  }
}
