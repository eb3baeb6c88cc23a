/*
 * Persists one gateway record as a row of the requery gateways table, and Gson reads and writes
 * the connected field under the JSON key isConnected.
 */
package com.zalbeto.android.core.model

import com.zalbeto.shadow.com.google.gson.annotations.SerializedName
import com.zalbeto.shadow.io.requery.Entity
import com.zalbeto.shadow.io.requery.Index
import com.zalbeto.shadow.io.requery.Table

@Entity
@Table(name = "gateways")
data class Gateway(
    @get:Index("visible_at_idx")
    val visibleAt: Long,
    val bssid: String,
    val ssid: String,
    val distance: Double,
    @SerializedName("isConnected")
    val connected: Boolean
)
