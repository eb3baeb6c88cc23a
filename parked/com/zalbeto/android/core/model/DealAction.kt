/*
 * Persists one action taken on a deal as a row of the deal_actions table, indexed on actionId for
 * lookups.
 */
package com.zalbeto.android.core.model

import com.zalbeto.shadow.io.requery.Entity
import com.zalbeto.shadow.io.requery.Index
import com.zalbeto.shadow.io.requery.Table

import java.util.UUID

@Entity
@Table(name = "deal_actions")
data class DealAction(
        val dealId: UUID,
        @get:Index("deal_action_id_idx") val actionId: UUID,
        val startedAt: Long,
        val action: DealActionEnum) {
    companion object {
        /**
         * Each call returns a fresh random UUID that is unrelated to the deal id.
         */
        fun generateActionId(): UUID = UUID.randomUUID()
    }
}
