/*
 * Reads batches of events from four event repositories and deletes them again by timestamp, and
 * looks up the shopper. The sent lists passed to deleteDataAfterSending set how far each
 * repository is cleared: entries older than the oldest sent timestamp are deleted, with deal
 * actions also capped at the start of today. Age-based and full wipes both loop over the same four
 * event repositories through forEachRepo.
 */
package com.zalbeto.android.core.services

import android.content.Context
import com.zalbeto.android.core.model.BeaconEntity
import com.zalbeto.android.core.model.Clock
import com.zalbeto.android.core.model.DealAction
import com.zalbeto.android.core.model.Gateway
import com.zalbeto.android.core.model.Location
import com.zalbeto.android.core.repositories.BeaconRepository
import com.zalbeto.android.core.repositories.DealActionRepository
import com.zalbeto.android.core.repositories.EventDataRepository
import com.zalbeto.android.core.repositories.GatewayRepository
import com.zalbeto.android.core.repositories.LocationRepository
import com.zalbeto.android.core.repositories.ShopperRepository
import com.zalbeto.shadow.arrow.core.None
import com.zalbeto.shadow.arrow.core.Option
import com.zalbeto.shadow.arrow.core.Some
import com.zalbeto.shadow.arrow.core.getOrElse
import com.zalbeto.shadow.com.kizitonwose.time.days
import kotlin.math.min
import kotlin.reflect.KProperty1

class RepoService(
    private val ctx: Context,
    private val logger: ZalbetoLogger,
    private val gatewayRepository: GatewayRepository,
    private val beaconRepository: BeaconRepository,
    private val dealActionRepository: DealActionRepository,
    private val locationRepository: LocationRepository,
    private val shopperRepository: ShopperRepository
) {

    fun beacons(sendLimit: Int) = beaconRepository.findOldest(sendLimit)

    fun dealActions(sendLimit: Int) = dealActionRepository.findOldest(sendLimit)

    /**
     * Calls deleteAll on each repository that forEachRepo lists, so the shopper data is not
     * removed here.
     */
    fun deleteAllUserData() = forEachRepo { it.deleteAll() }

    fun deleteDataAfterSending(
        gateways: List<Gateway>,
        beacons: List<BeaconEntity>,
        locations: List<Location>,
        dealActions: List<DealAction>
    ) {
        deleteEvents(gateways, Gateway::visibleAt, gatewayRepository)
        deleteEvents(beacons, BeaconEntity::startedAt, beaconRepository)
        deleteEvents(locations, Location::startedAt, locationRepository)
        // With an oldest sent startedAt of 500 and a day start of 800 this deletes below 500,
        // while an oldest of 900 deletes below 800.
        deleteEvents(dealActions, DealAction::startedAt, dealActionRepository, olderThanTimestamp = Some(Clock.beginningOfToday()))
    }

    fun deleteEventDataOlderThan(timestamp: Long) = forEachRepo {
        // The repository's runtime class name becomes the log tag, next to the count that
        // deleteOlderThan returns.
        deleteEventData(timestamp, it, it::class.java.simpleName)
    }

    private fun<E> deleteEventData(timestamp: Long, repository: EventDataRepository<E>, tag: String) {
        val deleted = repository.deleteOlderThan(timestamp)
        logger.d("GarbageCollectorJob", "Successfully deleted $deleted $tag")
    }

    fun gateways(sendLimit: Int) = gatewayRepository.findOldest(sendLimit)

    fun locations(sendLimit: Int) = locationRepository
            .findOldest(sendLimit).distinctBy { it.startedAt }

    fun shopper() = shopperRepository.find(ctx)

    private fun <E> deleteEvents(
        entities: List<E>,
        field: KProperty1<E, Long>,
        repository: EventDataRepository<E>,
        olderThanTimestamp: Option<Long> = None
    ) {
        // Without an explicit cutoff, the oldest sent timestamp alone bounds the deletion
        val sentNewerThan = olderThanTimestamp.getOrElse { Clock.now() + 1.days.inSeconds.longValue }
        val oldestIdSent = entities.map(field).min()
        // Deletion runs only when a minimum exists, and uses the smaller of the oldest sent value
        // and the cutoff.
        oldestIdSent?.let { repository.deleteOlderThan(min(it, sentNewerThan)) }
    }

    private fun forEachRepo(lambda: (EventDataRepository<*>) -> Unit) {
        // The shopper repository stays out of this list and out of every bulk delete built on it.
        val repos = listOf(
            gatewayRepository,
            beaconRepository,
            dealActionRepository,
            locationRepository
        )
        repos.forEach { lambda(it) }
    }

}
