package com.devtodev.analytics.internal.services

import app.analytics.sdk.core.model.events.LongParams
import app.storage.accrual.CurrencyAccrualEvent
import com.devtodev.analytics.external.analytics.DTDAccrualType
import com.devtodev.analytics.internal.domain.User
import com.devtodev.analytics.internal.storage.EventParam
import com.devtodev.analytics.internal.storage.Storage
import storage.query.DbValue

/**
 * Keeps each currency accrual as a CurrencyAccrualEvent row of its user, and sums them per
 * source and currency for the `ca` event.
 */
internal class CurrencyAccrualService(
    private val storage: Storage,
    private val userService: UserService,
    private val projectService: IProjectService
) : ICurrencyAccrualService {

    override val earnedResources: Map<String, LongParams>
        get() = sums(DTDAccrualType.Earned)

    override val boughtResources: Map<String, LongParams>
        get() = sums(DTDAccrualType.Bought)

    // The type is never read back from a row, so each type is selected with a model that has it.
    private fun rows(userId: Long, type: DTDAccrualType? = null): List<CurrencyAccrualEvent> = storage.select(
        { CurrencyAccrualEvent(-1, userId, type ?: DTDAccrualType.Earned, "", 0, "", 0) },
        listOfNotNull(
            EventParam("userId", DbValue.LongValue(userId)),
            type?.let { EventParam("type", DbValue.LongValue(it.value)) }
        )
    )

    private fun sums(type: DTDAccrualType): Map<String, LongParams> =
        rows(userService.activeUser.idKey, type).groupBy { it.source }.mapValues { (_, accruals) ->
            LongParams(accruals.groupBy { it.name }.mapValues { (_, rows) -> rows.sumOf { it.amount } })
        }

    override fun addCurrencyAccrual(event: CurrencyAccrualEvent) {
        // Nothing made while tracking is off is kept, so none of it is sent once it is on again.
        if (!projectService.trackingAvailable) return
        event.userId = userService.activeUser.idKey
        storage.insert(event)
    }

    override fun isContainsCurrencyAccrual(): Boolean = rows(userService.activeUser.idKey).isNotEmpty()

    override fun getLastCreatedTime(user: User): Long? = rows(user.idKey).maxOfOrNull { it.timestamp }

    override fun removeResources(user: User) = remove(user.idKey)

    override fun removeResourcesForActiveUser() = remove(userService.activeUser.idKey)

    override fun removeInactiveUsers(users: List<User>) = users.forEach { remove(it.idKey) }

    override fun removeAllResources() = storage.delete({ CurrencyAccrualEvent(-1, -1, DTDAccrualType.Earned, "", 0, "", 0) })

    private fun remove(userId: Long) = storage.delete(
        { CurrencyAccrualEvent(-1, userId, DTDAccrualType.Earned, "", 0, "", 0) },
        listOf(EventParam("userId", DbValue.LongValue(userId)))
    )
}
